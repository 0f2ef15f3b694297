/*
 * Gson target for a fast-process option block with a title, description, alert text, a JSON object
 * of options and the chosen option as a string. Options is kept as Gson's own JsonObject,
 * unparsed, so its keys need not be known in advance.
 */
package com.alvalin.instachap.model;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public final class FastProcess {

    @SerializedName("Description")
    private String description;

    @SerializedName("Options")
    private JsonObject options = new JsonObject();

    @SerializedName("SelectedOption")
    private String selectedOption = "false";

    @SerializedName("Title")
    private String title;

    @SerializedName("Alert")
    private String alert;

    public final String getAlert() {
        return this.alert;
    }

    public final String getDescription() {
        return this.description;
    }

    public final JsonObject getOptions() {
        return this.options;
    }

    public final String getSelectedOption() {
        return this.selectedOption;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAlert(String alert) {
        this.alert = alert;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setOptions(JsonObject options) {
        this.options = options;
    }

    public final void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
