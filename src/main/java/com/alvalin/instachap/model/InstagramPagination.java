package com.alvalin.instachap.model;

import d6.c_2;

/**
 * There is no setter, so nextUrl stays null unless filled from outside.
 */
public final class InstagramPagination {

    @c_2(value="next_url")
    private String nextUrl;

    public final String getNextUrl(){
        return nextUrl;
    }
}
