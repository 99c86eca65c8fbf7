package com.nortetix.entity;

/** A good of the member's own shop; it opens in GooddescActivity as a Good. */
public class SupplierGood1 extends Good {
    private String shopflag;

    /**
     * These accessors read and write Good's own properties. setGoodName and setName therefore
     * change the same value, and the object opens as a Good without copying.
     */
    public String getGoodName() { return getName(); }
    public void setGoodName(String goodName) { setName(goodName); }
    public String getImageurl() { return getUrl(); }
    public void setImageurl(String imageurl) { setUrl(imageurl); }
    public void setPass_money(String passMoney) { setPostpfice(passMoney); }
    public String getStock() { return getOKNum(); }
    public void setStock(String stock) { setOKNum(stock); }
    public String getShopflag() { return shopflag; }
    public void setShopflag(String shopflag) { this.shopflag = shopflag; }
}
