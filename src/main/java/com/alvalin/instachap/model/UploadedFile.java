/*
 * Describes one uploaded file under the JSON names Gson uses: a cart item code, file name,
 * arrangement, count and size. The file name is fixed at construction. The other four can be
 * changed through setters.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UploadedFile {
    @SerializedName("CartItemCode")
    private String cartItemCode;
    @SerializedName("FileName")
    private final String fileName;
    @SerializedName("Arrangement")
    private int arrangement;
    @SerializedName("Count")
    private int count;
    /**
     * Held as a long, so values past Integer.MAX_VALUE fit.
     */
    @SerializedName("Size")
    private long size;

    public UploadedFile(String cartItemCode, String fileName, int arrangement, int count, long size) {
        // A null file name throws here. Because the field is final, every instance built by this
        // constructor keeps a non-null name, while cartItemCode may be null.
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        this.fileName = fileName;
        this.cartItemCode = cartItemCode;
        this.arrangement = arrangement;
        this.count = count;
        this.size = size;
    }

    public final String getCartItemCode() {
        return cartItemCode;
    }

    public final void setCartItemCode(String cartItemCode) {
        this.cartItemCode = cartItemCode;
    }

    public final String getFileName() {
        return fileName;
    }

    public final int getArrangement() {
        return arrangement;
    }

    public final void setArrangement(int arrangement) {
        this.arrangement = arrangement;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
