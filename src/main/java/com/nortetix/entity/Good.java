/*
 * Data holder for a good with an id, name, price, firstprice, url, OKNum, spec, flag, score, type,
 * count and a buycount, among other fields. Everything is a String except buycount, an int that
 * starts at 0. It implements Serializable, so a whole Good can be put into an Intent extra or a
 * Bundle.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A good as listed and ordered. */
public class Good implements Serializable {
    private String id;
    private String name;
    /**
     * Prices are kept as text. Any arithmetic on price or firstprice needs parsing first, for
     * example with Double.parseDouble.
     */
    private String price;
    private String url;
    private String postpfice;
    private String goodBarCode;
    private String goodStandard;
    private String supplierid;
    private String OKNum;
    private String firstprice;
    /**
     * spec, flag and score start as "", so a fresh Good returns "" from their getters, while the
     * other String fields return null.
     */
    private String spec = "";
    private String homeid;
    /**
     * count is a String and buycount is an int. They are separate fields, and neither is derived
     * from the other in this class.
     */
    private String count;
    private String flag = "";
    private String goodContent;
    private String goodSaleType;
    private String type;
    private String redscore;
    private String score = "";
    /**
     * Starts at 0 for a new instance and changes only through setBuycount.
     */
    private int buycount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setPostpfice(String postpfice) { this.postpfice = postpfice; }
    public void setGoodBarCode(String goodBarCode) { this.goodBarCode = goodBarCode; }
    public String getGoodStandard() { return goodStandard; }
    public void setGoodStandard(String goodStandard) { this.goodStandard = goodStandard; }
    public void setSupplierid(String supplierid) { this.supplierid = supplierid; }
    public String getOKNum() { return OKNum; }
    public void setOKNum(String OKNum) { this.OKNum = OKNum; }
    public String getFirstprice() { return firstprice; }
    public void setFirstprice(String firstprice) { this.firstprice = firstprice; }
    public String getSpec() { return spec; }
    public void setSpec(String spec) { this.spec = spec; }
    public String getHomeid() { return homeid; }
    public void setHomeid(String homeid) { this.homeid = homeid; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public String getGoodContent() { return goodContent; }
    public void setGoodContent(String goodContent) { this.goodContent = goodContent; }
    public void setGoodSaleType(String goodSaleType) { this.goodSaleType = goodSaleType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRedscore() { return redscore; }
    public void setRedscore(String redscore) { this.redscore = redscore; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public int getBuycount() { return buycount; }
    public void setBuycount(int buycount) { this.buycount = buycount; }
}
