/*
 * Holds a popup read from JSON: its message text, an optional button and a dismiss flag. Gson
 * fills the three fields from their capitalized keys, and the getters and setters only read and
 * write them.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

final public class PopupMessage {

    @SerializedName("Button")
    private ButtonObject button;

    /**
     * A primitive boolean, so it is false when the Dismiss key is absent.
     */
    @SerializedName("Dismiss")
    private boolean isDismiss;

    @SerializedName("Message")
    private String message;


    public final ButtonObject getButton(){
        return this.button;
    }

    public final String getMessage(){
        return this.message;
    }

    public final boolean isDismiss() {
        return this.isDismiss;
    }

    public final void setButton(ButtonObject button) {
        this.button = button;
    }

    public final void setDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

}
