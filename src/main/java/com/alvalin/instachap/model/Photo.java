/*
 * Gson model of a photo record read from JSON. It carries thumbnail and standard source locations,
 * size and crop size, rotation, caption text and font, position, count and an arrangement index,
 * plus active and must-crop flags. Every field has a plain getter and setter with no checks, so
 * values stay exactly as decoded or set.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class Photo {
    @SerializedName(value = "Id")
    private String id = "";

    @SerializedName(value = "ThumbSrc")
    private String thumbPath;

    @SerializedName(value = "StandardSrc")
    private String standardPath;

    @SerializedName(value = "Rotate")
    private int rotate;

    /**
     * Stored as received from the MustCrop key, not computed from the width, height or crop size
     * in this class.
     */
    @SerializedName(value = "MustCrop")
    private boolean mustCrop;

    @SerializedName(value = "Active")
    private boolean isActive;

    @SerializedName(value = "Width")
    private int width;

    @SerializedName(value = "Height")
    private int height;

    /**
     * CropWidth and CropHeight are separate from Width and Height; an absent key leaves them at 0.
     */
    @SerializedName(value = "CropWidth")
    private int cropWidth;

    @SerializedName(value = "CropHeight")
    private int cropHeight;

    /**
     * Reads the key "Arrangment" exactly as written; the Java field name plays no part in matching
     * it.
     */
    @SerializedName(value = "Arrangment")
    private int arrangement;

    @SerializedName(value = "CaptionFontName")
    private String captionFontName;

    @SerializedName(value = "Caption")
    private String caption;

    /**
     * YPosition and XPosition are decoded as floats, so fractional positions keep their decimals.
     */
    @SerializedName(value = "YPosition")
    private float yPosition;

    @SerializedName(value = "XPosition")
    private float xPosition;

    @SerializedName(value = "Count")
    private int count;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getStandardPath() {
        return standardPath;
    }

    public int getRotate() {
        return rotate;
    }

    public boolean getMustCrop() {
        return mustCrop;
    }

    public void setMustCrop(boolean mustCrop) {
        this.mustCrop = mustCrop;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setStandardPath(String standardPath) {
        this.standardPath = standardPath;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getArrangement() {
        return arrangement;
    }

    public void setArrangement(int arrangement) {
        this.arrangement = arrangement;
    }

    public String getCaptionFontName() {
        return captionFontName;
    }

    public void setCaptionFontName(String captionFontName) {
        this.captionFontName = captionFontName;
    }

    public float getYPosition() {
        return yPosition;
    }

    public void setYPosition(float yPosition) {
        this.yPosition = yPosition;
    }

    public float getXPosition() {
        return xPosition;
    }

    public void setXPosition(float xPosition) {
        this.xPosition = xPosition;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
