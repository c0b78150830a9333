package com.example.littleGame.model;

/**
 * Order details handed to SDKInterface.wechatPay; this build reads none of them.
 */
public class PayInfo {
}
