/*
 * Holds the layout grid for a product canvas: overall size, cell size, margins, spacing, and row
 * and column counts. It is read from JSON through the SerializedName keys or built with the
 * seven-argument constructor. The constructor sets the sizes, margins and server column count; the
 * spacing, row count and flags keep their field values. Getters read fields directly, except
 * getColumnsCount, which enforces a minimum.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

final public class ProductCanvas {

    /**
     * Boxed and final, and set to 0 when the constructor runs. The class has no setters for
     * spaceX, spaceY or rowsCount.
     */
    @SerializedName("SpaceX")
    private final Integer spaceX = 0;

    @SerializedName("SpaceY")
    private final Integer spaceY = 0;

    @SerializedName("RowsCount")
    private final Integer rowsCount = 0;

    /**
     * separateRow, separateColumn and fitPhoto have no setter and no constructor argument in this
     * class, so they stay false unless deserialization writes them.
     */
    @SerializedName("SeparateRow")
    private boolean separateRow;

    @SerializedName("SeparateColumn")
    private boolean separateColumn;

    @SerializedName("CanvasWidth")
    private long canvasWidth;

    @SerializedName("CanvasHeight")
    private long canvasHeight;

    @SerializedName("CellWidth")
    private long cellWidth;

    @SerializedName("CellHeight")
    private long cellHeight;

    @SerializedName("TopMargin")
    private int topMargin;

    @SerializedName("LeftMargin")
    private int leftMargin;

    @SerializedName("FitPhoto")
    private boolean fitPhoto;

    /**
     * The raw column count from the JSON or the constructor. It is read only through
     * getColumnsCount, which raises it to at least two.
     */
    @SerializedName("ColumnsCount")
    private int columnsCountServer;

    public ProductCanvas(long canvasWidth, long canvasHeight, long cellWidth, long cellHeight, int topMargin, int leftMargin, int columnsCountServer) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.columnsCountServer = columnsCountServer;
    }


    public final long getCanvasHeight() {
        return this.canvasHeight;
    }

    public final long getCanvasWidth() {
        return this.canvasWidth;
    }

    public final long getCellHeight() {
        return this.cellHeight;
    }

    public final long getCellWidth() {
        return this.cellWidth;
    }

    /**
     * Returns the stored count when it is two or more, and 2 otherwise. Example: 0 or 1 gives 2; 3
     * gives 3.
     */
    public final int getColumnsCount() {
        return this.columnsCountServer >= 2 ? this.columnsCountServer : 2;
    }

    public final boolean getFitPhoto() {
        return this.fitPhoto;
    }

    public final int getLeftMargin() {
        return this.leftMargin;
    }

    public final Integer getRowsCount() {
        return this.rowsCount;
    }

    public final boolean getSeparateColumn() {
        return this.separateColumn;
    }

    public final boolean getSeparateRow() {
        return this.separateRow;
    }

    public final Integer getSpaceX() {
        return this.spaceX;
    }

    public final Integer getSpaceY() {
        return this.spaceY;
    }

    public final int getTopMargin() {
        return this.topMargin;
    }

    public final void setCanvasHeight(long canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public final void setCanvasWidth(long canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public final void setCellHeight(long cellHeight) {
        this.cellHeight = cellHeight;
    }

    public final void setCellWidth(long cellWidth) {
        this.cellWidth = cellWidth;
    }

    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public final void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }
}
