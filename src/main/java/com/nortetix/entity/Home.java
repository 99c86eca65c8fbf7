/*
 * Data holder for a sales cycle: id, name, flag, type, xgprice, barcont and url as Strings, plus
 * expirationTime as a long.
 */
package com.nortetix.entity;

/** A sales cycle of an area shown on the order tab. */
public class Home {
    private String id;
    private String name;
    private String flag;
    private String type;
    private String xgprice;
    private String barcont;
    private String url;
    /**
     * A primitive long, so a Home whose time was never set reports 0 rather than null. All the
     * String fields start as null.
     */
    private long expirationTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getXgprice() { return xgprice; }
    public void setXgprice(String xgprice) { this.xgprice = xgprice; }
    public void setBarcont(String barcont) { this.barcont = barcont; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getExpirationTime() { return expirationTime; }
    public void setExpirationTime(long expirationTime) { this.expirationTime = expirationTime; }
}
