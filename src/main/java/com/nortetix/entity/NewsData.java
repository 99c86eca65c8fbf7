/*
 * Serializable bean for one news message (id, title, date and textcox), so a whole NewsData can be
 * put into an Intent or Bundle and rebuilt on another screen.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A message of the news centre. */
public class NewsData implements Serializable {
    private String id;
    private String newsTitle;
    /**
     * The date stays a string exactly as set; nothing here checks or parses its form.
     */
    private String newsDate;
    private String textcox;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNewsTitle() { return newsTitle; }
    public void setNewsTitle(String newsTitle) { this.newsTitle = newsTitle; }
    public String getNewsDate() { return newsDate; }
    public void setNewsDate(String newsDate) { this.newsDate = newsDate; }
    public String getTextcox() { return textcox; }
    public void setTextcox(String textcox) { this.textcox = textcox; }
}
