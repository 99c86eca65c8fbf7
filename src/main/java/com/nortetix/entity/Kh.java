/*
 * Data holder for one team entry: name, phone, push_num, teammemnum and time, all Strings that
 * read null until set.
 */
package com.nortetix.entity;

/** A customer in the member's team. */
public class Kh {
    private String name;
    private String phone;
    /**
     * The counts push_num and teammemnum are Strings. Convert them before comparing numerically,
     * since "10" sorts before "9" as text.
     */
    private String push_num;
    private String teammemnum;
    private String time;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPush_num() { return push_num; }
    public void setPush_num(String push_num) { this.push_num = push_num; }
    public String getTeammemnum() { return teammemnum; }
    public void setTeammemnum(String teammemnum) { this.teammemnum = teammemnum; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
