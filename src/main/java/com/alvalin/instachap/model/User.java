/*
 * Carries a user's device, phone and code fields plus a password, each tagged with the JSON key
 * Gson writes or reads for it. It also holds an app version and an OS label with fixed defaults.
 * The no-arg constructor leaves the identity fields null. The five-argument constructor requires
 * all of them and also copies the device id into iid.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class User {
    @SerializedName("IId")
    private String iid;
    @SerializedName("CountryCode")
    private String countryCode;
    @SerializedName("UserDeviceId")
    private String userDeviceId;
    @SerializedName("UserCode")
    private String userCode;
    @SerializedName("Mobile")
    private String mobile;
    @SerializedName("ReagentCode")
    private String reagentCode;
    @SerializedName("password")
    private String password;
    /**
     * Both defaults are set when the fields are initialized, so every instance starts with them
     * whichever constructor runs. Only setAppVersion and setOs can replace them, and both refuse
     * null.
     */
    @SerializedName("AppVersion")
    private String appVersion = "android-20805";
    @SerializedName("OS")
    private String os = "Android";

    public User() {
    }

    public final String getIid() {
        return iid;
    }

    /**
     * Every setter except setAppVersion and setOs accepts null.
     */
    public final void setIid(String iid) {
        this.iid = iid;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final String getUserDeviceId() {
        return userDeviceId;
    }

    public final void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public final String getUserCode() {
        return userCode;
    }

    public final void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getReagentCode() {
        return reagentCode;
    }

    public final void setReagentCode(String reagentCode) {
        this.reagentCode = reagentCode;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        Intrinsics.checkNotNullParameter(appVersion,"<set-?>");
        this.appVersion = appVersion;
    }

    public final String getOs() {
        return os;
    }

    public final void setOs(String os) {
        Intrinsics.checkNotNullParameter(os,"<set-?>");
        this.os = os;
    }

    /**
     * Arguments come device id first, then country code, mobile, user code and reagent code, which
     * differs from the field order. Any null argument throws before a field is set.
     */
    public User(String userDeviceId, String countryCode, String mobile, String userCode, String reagentCode) {
        Intrinsics.checkNotNullParameter(userDeviceId,"userDeviceId");
        Intrinsics.checkNotNullParameter(countryCode,"countryCode");
        Intrinsics.checkNotNullParameter(mobile,"mobile");
        Intrinsics.checkNotNullParameter(userCode,"userCode");
        Intrinsics.checkNotNullParameter(reagentCode,"reagentCode");
        this.countryCode = countryCode;
        this.userDeviceId = userDeviceId;
        this.userCode = userCode;
        this.mobile = mobile;
        this.reagentCode = reagentCode;
        // So a user built this way sends the same value under both "IId" and "UserDeviceId".
        iid = userDeviceId;
    }
}
