/*
 * Holds a listing's next_url value; Gson leaves it null when the key is absent.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class InstagramPagination {

    @SerializedName(value="next_url")
    private String nextUrl;

    public final String getNextUrl(){
        return nextUrl;
    }
}
