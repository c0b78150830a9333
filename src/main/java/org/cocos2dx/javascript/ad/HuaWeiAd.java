package org.cocos2dx.javascript.ad;

/**
 * Huawei ads backend. This build ships no Huawei library, so only the base behaviour remains.
 */
public class HuaWeiAd extends AdSdkInterfaceBase {
}
