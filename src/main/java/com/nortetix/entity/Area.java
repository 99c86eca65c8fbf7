/*
 * Data holder for an area: its id, its name and the isjiami value, all Strings that stay null
 * until set.
 */
package com.nortetix.entity;

/** A selling area. */
public class Area {
    private String areaid;
    private String areaname;
    private String isjiami;

    public String getAreaid() { return areaid; }
    public void setAreaid(String areaid) { this.areaid = areaid; }
    public String getAreaname() { return areaname; }
    public void setAreaname(String areaname) { this.areaname = areaname; }
    public String getIsjiami() { return isjiami; }
    public void setIsjiami(String isjiami) { this.isjiami = isjiami; }
}
