/*
 * Holds share content read from JSON: an image source, a link, an intro and a message. The intro
 * and message are only returned after cleanup.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import kotlin.text.StringsKt;

final public class ShareResult {




    @SerializedName("ImageSrc")
    private String imageSrc;

    @SerializedName("Intro")
    private String intro="";

    @SerializedName("Link")
    private String link;

    @SerializedName("Message")
    private String message="";

    public final String getImageSrc() {
        return this.imageSrc;
    }

    /**
     * Turns each two-character backslash-n sequence into a real line break, then removes every
     * double quote. Example: an intro of "Hi\nthere", quotes included, becomes Hi, a line break,
     * then there.
     */
    public final String getIntroEdited(){
        return  StringsKt.replace( StringsKt.replace(this.intro, "\\n", "\n", false), "\"", "", false);
    }

    public final String getLink() {
        return this.link;
    }

    /**
     * Applies the same two replacements to message, in the same order.
     */
    public final String getMessageEdited(){
        return StringsKt.replace( StringsKt.replace(this.message, "\\n", "\n", false), "\"", "", false);
    }


    public final void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public final void setLink(String link) {
        this.link = link;
    }
}
