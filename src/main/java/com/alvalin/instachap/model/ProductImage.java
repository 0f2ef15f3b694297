/*
 * Describes one photo attached to a product: an id, a path, a width and an active flag, mapped
 * from the JSON keys Id, Path, Width and Active. Members only read and write these fields.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

final public class ProductImage {
    @SerializedName("Id")
    private int id;
    /**
     * The key is Active, not IsActive.
     */
    @SerializedName("Active")
    private boolean isActive;
    @SerializedName("Path")
    private String path;
    @SerializedName("Width")
    private int width;

    public final int getId() {
        return this.id;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public final void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
