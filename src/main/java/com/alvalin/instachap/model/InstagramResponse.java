/*
 * Top-level Gson model of an Instagram listing response: the data array decoded into InstagramData
 * entries, plus the pagination object carrying the next URL.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class InstagramResponse {
     @SerializedName(value="data")
     private List<InstagramData> instagramDataList;

     @SerializedName(value="pagination")
     private InstagramPagination pagination;

    public final List<InstagramData> getInstagramDataList(){
        return instagramDataList;
    }

    public final InstagramPagination getPagination(){
        return pagination;
    }
}
