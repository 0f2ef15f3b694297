/*
 * Holds the result of an upload as Gson maps it from JSON. It records whether the parts were
 * merged, which part numbers were missed, an ok flag, a popup and a plain message, and a file
 * name. Plain getters and setters read and replace each field.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class UploadResultMessage {
    /**
     * Starts true, so a response with no "merged" key reads as merged. The initializers run
     * because the class has a no-arg constructor, which Gson calls before it fills fields.
     */
    @SerializedName("merged")
    private boolean isMerged = true;
    /**
     * Starts empty rather than null. getMissedParts hands out this same list, so a caller's edits
     * change this object.
     */
    @SerializedName("missedParts")
    private ArrayList<Integer> missedParts = new ArrayList<>();
    @SerializedName("Ok")
    private boolean isOk;
    @SerializedName("PopupMessage")
    private PopupMessage popupMessage;
    @SerializedName("Message")
    private String message;
    @SerializedName("fileName")
    private String fileName = "";

    public final boolean isMerged() {
        return isMerged;
    }

    public final void setMerged(boolean merged) {
        isMerged = merged;
    }

    public final ArrayList<Integer> getMissedParts() {
        return missedParts;
    }

    public final void setMissedParts(ArrayList<Integer> missedParts) {
        // Throws on null, which keeps the list non-null through this setter. setFileName does the
        // same, and fileName starts empty.
        Intrinsics.checkNotNullParameter(missedParts,"<set-?>");
        this.missedParts = missedParts;
    }

    public final boolean isOk() {
        return isOk;
    }

    public final void setOk(boolean ok) {
        isOk = ok;
    }

    public final PopupMessage getPopupMessage() {
        return popupMessage;
    }

    public final void setPopupMessage(PopupMessage popupMessage) {
        this.popupMessage = popupMessage;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        Intrinsics.checkNotNullParameter(fileName,"<set-?>");
        this.fileName = fileName;
    }
}
