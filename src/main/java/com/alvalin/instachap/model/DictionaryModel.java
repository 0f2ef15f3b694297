/*
 * Plain holder for a selectable list entry with an id, a title and a selection flag; it carries no
 * Gson annotations.
 */
package com.alvalin.instachap.model;

public final class DictionaryModel {
    private int id;
    private boolean isSelected;
    /**
     * Defaults to the empty string, so getTitle returns non-null unless setTitle is given null.
     */
    private String title = "";

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
