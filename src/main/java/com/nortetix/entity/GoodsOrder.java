/*
 * Serializable data holder for one order: the order number, linkName, buyer phone, buy time, money
 * and score amounts, type, ordertype and the shop name. Every field is a String with no default,
 * so unset values read as null.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** An order for a shop's local goods. */
public class GoodsOrder implements Serializable {
    private String orderno;
    private String linkName;
    private String buyPhone;
    private String buyTime;
    /**
     * The amounts are Strings here, so any sum or comparison has to parse them first. As text,
     * "10" sorts before "9".
     */
    private String money;
    private String score;
    /**
     * type and ordertype are separate fields, and setting one leaves the other unchanged.
     */
    private String type;
    private String ordertype;
    private String shopname;

    public String getOrderno() { return orderno; }
    public void setOrderno(String orderno) { this.orderno = orderno; }
    public String getLinkName() { return linkName; }
    public void setLinkName(String linkName) { this.linkName = linkName; }
    public String getBuyPhone() { return buyPhone; }
    public void setBuyPhone(String buyPhone) { this.buyPhone = buyPhone; }
    public String getBuyTime() { return buyTime; }
    public void setBuyTime(String buyTime) { this.buyTime = buyTime; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getOrdertype() { return ordertype; }
    public void setOrdertype(String ordertype) { this.ordertype = ordertype; }
    public String getShopname() { return shopname; }
    public void setShopname(String shopname) { this.shopname = shopname; }
}
