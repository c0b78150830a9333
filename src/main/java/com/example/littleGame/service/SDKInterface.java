/*
 * Declares the platform operations the app exposes for pay, login, logout, banner ads, the mall
 * and returning to the game screen. The three ad, mall and navigation methods take no handler and
 * return nothing. Every other method reports its outcome asynchronously as a string through a
 * dsbridge CompletionHandler.
 */
package com.example.littleGame.service;

import com.example.littleGame.model.PayInfo;

import wendu.dsbridge.CompletionHandler;

public interface SDKInterface {
    /**
     * Only this pay method takes a typed PayInfo; the other pay methods take their order data as
     * strings.
     */
    public void wechatPay(PayInfo info, CompletionHandler<String> handler);
    public void xiaomiPay(String info, CompletionHandler<String> handler);
    public void miLogin(CompletionHandler<String> handler);
    public void miAutoLogin(CompletionHandler<String> handler);
    public void oneClickLogin(CompletionHandler<String> handler);
    public void logout(CompletionHandler<String> handler);
    public void showBannerAd(int showCustomView);
    public void backToGameActivity();
    public void openCommonMall();
    public void wechatAppPay(final String orderInfo, CompletionHandler<String> handler);
    public void notifyOrderOver(final String orderId, CompletionHandler<String> handler);
    public void checkMissOrders(CompletionHandler<String> handler);
    public void alipay(String orderInfo, CompletionHandler<String> handler);
    public void huaweiLogin(CompletionHandler<String> handler);
    public void huaweiAutoLogin(CompletionHandler<String> handler);
    public void huaweiLogout(CompletionHandler<String> handler);
    public void huaweiPay(String obj, String orderInfo, CompletionHandler<String> handler);
}
