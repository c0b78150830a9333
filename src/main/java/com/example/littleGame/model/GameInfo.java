/*
 * Plain holder for one game's id, name, image and download URLs, version, aid and optional
 * name_zh. Both full constructors and setGameInfo set aid to the fixed string "732".
 */
package com.example.littleGame.model;

public class GameInfo {
    private String id;
    private String name;
    private String imgurl;
    private String downUrl;
    private String version;
    private String aid;
    private String name_zh;

    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
        setAid("732");
    }

    public GameInfo(String id, String name, String imgurl, String downUrl, String version,String name_zh) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
        this.name_zh = name_zh;
        setAid("732");
    }

    /**
     * Leaves every field null, aid included, unlike the other constructors.
     */
    public GameInfo() {
    }

    /**
     * Copies five fields from info and resets aid to "732". name_zh is not copied, so it keeps
     * this object's previous value.
     */
    public void setGameInfo(GameInfo info) {
        this.id = info.getId();
        this.name = info.getName();
        this.imgurl = info.getImgurl();
        this.downUrl = info.getDownUrl();
        this.version = info.getVersion();
        setAid("732");
    }

    public String getId() {

        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
    /**
     * Never returns null: an unset name_zh reads as the empty string.
     */
    public String getName_zh() {
        if(name_zh==null)
        {
            return "";
        }
        return name_zh;
    }

    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }
}
