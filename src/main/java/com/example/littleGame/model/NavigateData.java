/*
 * Holds one navigate entry: an id, names, a package name and picture URLs. Every field starts as 0
 * or an empty string, so a getter returns null only after a setter stores null. The banner cover
 * getter builds its URL lazily from the login data's cdn_domain and then caches it in the field.
 */
package com.example.littleGame.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class NavigateData {
    int     id = 0;
    String  game_name = "";
    String  real_name = "";
    String  package_name = "";
    String  pic_url = "";
    String  banner_cover_url = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getBanner_cover_url() {
        // Built only while the field is empty. For example, cdn_domain D and game_name g give D
        // followed by "shareImg/g/banner_cover.jpg". No slash is added, so D must end with one.
        if (TextUtils.isEmpty(banner_cover_url))
        {
            JSONObject loginData = (JSONObject)DataManager.getInstance().getAndroidLoginData();
            // Before login data exists the empty string is returned, and the next call tries
            // again.
            if (loginData != null)
            {
                String cdnDomain = loginData.getString("cdn_domain");
                // Cached, so a later change to game_name or to the CDN domain does not change an
                // already built URL.
                this.banner_cover_url = String.format("%sshareImg/%s/banner_cover.jpg", cdnDomain, game_name);
            }
        }
        return banner_cover_url;
    }

    public void setBanner_cover_url(String banner_cover_url) {
        this.banner_cover_url = banner_cover_url;
    }
}
