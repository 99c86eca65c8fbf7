package com.nortetix.entity;

/** A goods category, or one spec option of a good. */
public class GoodType {
    private String id;
    private String goodtype;
    /**
     * isshow is a String as given, not a boolean.
     */
    private String isshow;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getGoodtype() { return goodtype; }
    public void setGoodtype(String goodtype) { this.goodtype = goodtype; }
    public String getIsshow() { return isshow; }
    public void setIsshow(String isshow) { this.isshow = isshow; }
}
