/*
 * Gson target for design form data: a list of DesignCategory objects read from the Categories
 * array, plus the Notification and Statement texts. Gson maps each element of the array into a
 * DesignCategory in the same pass.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DesignFormInfo {

    @SerializedName("Categories")
    private List<DesignCategory> designCategory;

    @SerializedName("Notification")
    private String notification;

    @SerializedName("Statement")
    private String statement;

    public final List<DesignCategory> getDesignCategory() {
        return this.designCategory;
    }

    public final String getNotification() {
        return this.notification;
    }

    public final String getStatement() {
        return this.statement;
    }

    public final void setDesignCategory(List<DesignCategory> designCategory) {
        this.designCategory = designCategory;
    }

    public final void setNotification(String notification) {
        this.notification = notification;
    }

    public final void setStatement(String statement) {
        this.statement = statement;
    }
}
