/*
 * Plain bean pairing a title with a time, both strings, with the time kept unparsed as given.
 */
package com.nortetix.entity;

/** A POS terminal record. */
public class Poss {
    private String title;
    private String time;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
