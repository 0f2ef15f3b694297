/*
 * Gson model of one menu entry read from JSON: section id, title, order, icon URL, target URL and
 * a flag for opening in a browser. Only title and url have setters, so the other fields change
 * only through deserialization.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class MenuItem {

    @SerializedName(value = "SectionId")
    private int sectionId;

    @SerializedName(value = "OpenInBrowser")
    private boolean isOpenInBrowser;

    @SerializedName(value = "Title")
    private String title;

    @SerializedName(value = "Order")
    private int order;

    @SerializedName(value = "IconUrl")
    private String iconUrl;

    @SerializedName(value = "Url")
    private String url;

    public int getSectionId() {
        return sectionId;
    }

    public boolean isOpenInBrowser() {
        return isOpenInBrowser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
