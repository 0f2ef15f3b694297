package com.alvalin.instachap.model;

import d6.c_2;

import java.util.List;

/**
 * One response holding a list of InstagramData plus pagination. With no setters, both start null.
 */
public final class InstagramResponse {
     @c_2(value="data")
     private List<InstagramData> instagramDataList;

     @c_2(value="pagination")
     private InstagramPagination pagination;

    public final List<InstagramData> getInstagramDataList(){
        return instagramDataList;
    }

    public final InstagramPagination getPagination(){
        return pagination;
    }
}
