/*
 * Public-field record for a game whose constructors store the arguments under different names: id
 * goes to game_name, name to real_name, imgurl to pic_url and downUrl to down_url.
 */
package com.example.littleGame.model;

public class GameRealData {
       public GameRealData(String id, String name, String imgurl, String downUrl, String version,String status,String real_name_zh) {
        this.game_name = id;
        this.real_name = name;
        this.pic_url = imgurl;
        this.down_url = downUrl;
        this.version = version;
        this.status = status;
        this.real_name_zh = real_name_zh;
    }
    /**
     * Same mapping as the constructor above, but real_name_zh is left null.
     */
    public GameRealData(String id, String name, String imgurl, String downUrl, String version,String status) {
        this.game_name = id;
        this.real_name = name;
        this.pic_url = imgurl;
        this.down_url = downUrl;
        this.version = version;
        this.status = status;
    }

    public GameRealData() {
    }

    public String game_name; //游戏的id
    public String real_name; //游戏名称
    public String pic_url;   //游戏图片url
    public String down_url;  //下载地址
    public String version;   //版本
    public String status;
    public String real_name_zh;    //中文名称
}
