package com.alvalin.instachap.model;

import d6.c_2;

/**
 * sectionId, isOpenInBrowser and iconUrl are read-only through this class. Only title and url can
 * be changed after construction.
 */
public final class MenuItem {

    @c_2(value = "SectionId")
    private int sectionId;

    @c_2(value = "OpenInBrowser")
    private boolean isOpenInBrowser;

    @c_2(value = "Title")
    private String title;

    @c_2(value = "Order")
    private int order;

    @c_2(value = "IconUrl")
    private String iconUrl;

    @c_2(value = "Url")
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
