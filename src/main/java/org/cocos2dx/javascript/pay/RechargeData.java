package org.cocos2dx.javascript.pay;

/**
 * One shop item from the game server's "recharge" list, parsed by fastjson. A product_id of
 * "sku;;;plan" names a subscription plan; DataBase then fills sub_product_id with "plan". price
 * comes from the store query afterwards.
 */
public class RechargeData {
    private String product_id;
    private String sub_product_id = "";
    private String name_en;
    private float price;
    private int free_day;
    // 3 marks a subscription that may offer free_day trial days.
    private int status;
    private String sub_game_id;
    // 1 marks a recommended item whose icon is tj_url.
    private int tj_status;
    private String tj_url;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSub_product_id() {
        return sub_product_id;
    }

    public void setSub_product_id(String sub_product_id) {
        this.sub_product_id = sub_product_id;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getFree_day() {
        return free_day;
    }

    public void setFree_day(int free_day) {
        this.free_day = free_day;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSub_game_id() {
        return sub_game_id;
    }

    public void setSub_game_id(String sub_game_id) {
        this.sub_game_id = sub_game_id;
    }

    public int getTj_status() {
        return tj_status;
    }

    public void setTj_status(int tj_status) {
        this.tj_status = tj_status;
    }

    public String getTj_url() {
        return tj_url;
    }

    public void setTj_url(String tj_url) {
        this.tj_url = tj_url;
    }
}
