/*
 * Serializable bean for one teaching item (id, name, tvurl, flag and textcox, all strings), so a
 * School can be passed whole between screens in an Intent extra.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A teaching video or manual. */
public class School implements Serializable {
    private String id;
    private String name;
    private String tvurl;
    /**
     * flag is stored as given; no set of allowed values is checked here.
     */
    private String flag;
    private String textcox;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTvurl() { return tvurl; }
    public void setTvurl(String tvurl) { this.tvurl = tvurl; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public String getTextcox() { return textcox; }
    public void setTextcox(String textcox) { this.textcox = textcox; }
}
