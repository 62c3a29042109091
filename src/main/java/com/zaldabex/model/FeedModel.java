/*
 * Holds one feed item as five strings: details text, title, image value, link text and date. It is
 * Serializable, and values are stored exactly as given with no parsing or checks.
 */
package com.zaldabex.model;

import java.io.Serializable;

public class FeedModel implements Serializable {

    private String detailscontent;
    private String title;
    private String imgurl;
    private String feeddate;

    /**
     * Every field stays null until a setter assigns it.
     */
    public FeedModel() {
    }

    @Override
    public String toString() {
        return "FeedModel{" +
                "detailscontent='" + detailscontent + '\'' +
                ", title='" + title + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", feeddate='" + feeddate + '\'' +
                ", linktxt='" + linktxt + '\'' +
                '}';
    }

    /**
     * The link text is the fourth argument and the date is the fifth, which differs from the order
     * the fields are declared. Since every parameter is a String, a swapped call still compiles.
     */
    public FeedModel(String detailscontent, String title, String imgurl, String linktxt, String feeddate) {
        this.detailscontent = detailscontent;
        this.title = title;
        this.imgurl = imgurl;
        this.feeddate = feeddate;
        this.linktxt = linktxt;
    }

    public String getFeeddate() {
        return feeddate;
    }

    public void setFeeddate(String feeddate) {
        this.feeddate = feeddate;
    }

    public String getLinktxt() {
        return linktxt;
    }

    public void setLinktxt(String linktxt) {
        this.linktxt = linktxt;
    }

    /**
     * This field is declared below the accessors but is an ordinary instance field like the
     * others, and toString includes it last.
     */
    private String linktxt;

    public String getDetailscontent() {
        return detailscontent;
    }

    public void setDetailscontent(String detailscontent) {
        this.detailscontent = detailscontent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
