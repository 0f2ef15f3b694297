/*
 * Carries device identification that is sent as JSON. The single identifier given to the
 * constructor is written to both iid and userDeviceId, while os and appVersion get fixed values.
 */
package com.alvalin.instachap.model;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfo {

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("iid")
    private String iid;

    @SerializedName("os")
    private String os;

    @SerializedName("userDeviceId")
    private String userDeviceId;

    /**
     * The two id fields start out equal, but changing one through its setter does not update the
     * other. The os and version strings are constants, so a new build label has to be edited in
     * this constructor.
     */
    public DeviceInfo(String iid) {
        this.iid = iid;
        this.os = "Android";
        this.appVersion = "android-20805";
        this.userDeviceId = iid;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getIid() {
        return this.iid;
    }

    public final String getOs() {
        return this.os;
    }

    public final String getUserDeviceId() {
        return this.userDeviceId;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setIid(String iid) {
        this.iid = iid;
    }

    public final void setOs(String os) {
        this.os = os;
    }

    public final void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }
}
