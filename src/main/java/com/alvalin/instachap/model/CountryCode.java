/*
 * Gson target for one country entry holding a code, a dial code and a name, read from the
 * lowercase JSON keys given in SerializedName.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class CountryCode {

    @SerializedName("code")
    private String code = "";

    @SerializedName("dial_code")
    private String dialCode = "";

    @SerializedName("name")
    private String name = "";

    public final String getCode() {
        return this.code;
    }

    public final String getDialCode() {
        return this.dialCode;
    }

    public final String getName() {
        return this.name;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
