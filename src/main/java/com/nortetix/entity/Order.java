/*
 * Serializable bean carrying one member order entirely as strings: identifiers, the good and its
 * image, count, money and score, the order's type fields, the buyer's contact and address, the
 * shop, and shipping details. Because it is Serializable, a whole Order can travel in an Intent or
 * Bundle between screens. Numeric-looking values are kept as text, so readers convert them
 * themselves, for example with Utils.convertToDouble, and must handle a value that does not parse.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** An order of the member. */
public class Order implements Serializable {
    private String id;
    private String orderno;
    private String goodname;
    private String imageurl;
    /**
     * goodcount, money and score hold text; a null or non-numeric value is only noticed where it
     * is converted, where Utils.convertToDouble or convertToInt return the caller's default.
     */
    private String goodcount;
    private String money;
    private String score;
    private String type;
    private String ordertype;
    private String paytype;
    private String linkName;
    private String buyPhone;
    private String adr;
    private String buySay;
    private String buyTime;
    private String shopname;
    /**
     * express_name, express_no and send_time stay null until their setters run, so display code
     * must allow for null here.
     */
    private String express_name;
    private String express_no;
    private String send_time;
    /**
     * thyy alone starts as an empty string instead of null, so getThyy never returns null unless
     * setThyy(null) is called.
     */
    private String thyy = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrderno() { return orderno; }
    public void setOrderno(String orderno) { this.orderno = orderno; }
    public String getGoodname() { return goodname; }
    public void setGoodname(String goodname) { this.goodname = goodname; }
    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
    public String getGoodcount() { return goodcount; }
    public void setGoodcount(String goodcount) { this.goodcount = goodcount; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getOrdertype() { return ordertype; }
    public void setOrdertype(String ordertype) { this.ordertype = ordertype; }
    public void setPaytype(String paytype) { this.paytype = paytype; }
    public String getLinkName() { return linkName; }
    public void setLinkName(String linkName) { this.linkName = linkName; }
    public String getBuyPhone() { return buyPhone; }
    public void setBuyPhone(String buyPhone) { this.buyPhone = buyPhone; }
    public String getAdr() { return adr; }
    public void setAdr(String adr) { this.adr = adr; }
    public void setBuySay(String buySay) { this.buySay = buySay; }
    public String getBuyTime() { return buyTime; }
    public void setBuyTime(String buyTime) { this.buyTime = buyTime; }
    public String getShopname() { return shopname; }
    public void setShopname(String shopname) { this.shopname = shopname; }
    public String getExpress_name() { return express_name; }
    public void setExpress_name(String express_name) { this.express_name = express_name; }
    public String getExpress_no() { return express_no; }
    public void setExpress_no(String express_no) { this.express_no = express_no; }
    public String getSend_time() { return send_time; }
    public void setSend_time(String send_time) { this.send_time = send_time; }
    public String getThyy() { return thyy; }
    public void setThyy(String thyy) { this.thyy = thyy; }
}
