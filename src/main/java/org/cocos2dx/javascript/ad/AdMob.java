package org.cocos2dx.javascript.ad;

/**
 * Google AdMob backend. This build ships no AdMob library, so only the base behaviour remains.
 */
public class AdMob extends AdSdkInterfaceBase {
}
