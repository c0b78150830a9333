package com.example.littleGame.model;

/**
 * The saved "login" item, parsed with fastjson. An empty openId means not logged in.
 */
public class LoginInfo {
    private String openId = "";

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
