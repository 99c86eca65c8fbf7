/*
 * Plain bean holding a navigation channel's id, name and isshow value, each kept as a string and
 * read or written only through its getter and setter.
 */
package com.nortetix.entity;

/** A channel of the horizontal navigation bar. */
public class NewType {
    private String id;
    private String name;
    private String isshow;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIsshow() { return isshow; }
    public void setIsshow(String isshow) { this.isshow = isshow; }
}
