/*
 * Serializable bean for one local-life shop: name, images, address, phone, category and the jd/wd
 * pair, all as strings. distance is stored as given rather than computed from jd and wd, so
 * whatever fills it decides its unit and form.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A local-life shop. */
public class Shop implements Serializable {
    private String id;
    private String name;
    private String distance;
    private String imageurl;
    /**
     * allImage is a single string beside imageurl; any splitting into several images is left to
     * the reader.
     */
    private String allImage;
    private String shop_adr;
    private String linkPhone;
    private String shoptype;
    private String shoptypeid;
    /**
     * jd and wd are text; parse them, for example with Utils.convertToDouble, before any numeric
     * use, and expect the default when they are empty.
     */
    private String jd;
    private String wd;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
    public String getAllImage() { return allImage; }
    public void setAllImage(String allImage) { this.allImage = allImage; }
    public String getShop_adr() { return shop_adr; }
    public void setShop_adr(String shop_adr) { this.shop_adr = shop_adr; }
    public String getLinkPhone() { return linkPhone; }
    public void setLinkPhone(String linkPhone) { this.linkPhone = linkPhone; }
    public void setShoptype(String shoptype) { this.shoptype = shoptype; }
    public void setShoptypeid(String shoptypeid) { this.shoptypeid = shoptypeid; }
    public String getJd() { return jd; }
    public void setJd(String jd) { this.jd = jd; }
    public String getWd() { return wd; }
    public void setWd(String wd) { this.wd = wd; }
}
