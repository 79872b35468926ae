/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationClientOption (AMap location SDK, not
 * served by any registry): how the stand-in AMapLocationClient locates. A "once" option (or the
 * SignIn purpose) gives one fix per startLocation(); otherwise a fix every two seconds until
 * stopLocation(). Without needAddress the fixes carry no address fields. Mode and the mock setting
 * are kept but change nothing here (the position comes from a setting, not from a device).
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000;
    boolean onceLocation;
    boolean needAddress = true;
    boolean mockEnable = true;
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    AMapLocationPurpose locationPurpose;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        this.locationPurpose = purpose;
        return this;
    }

    /** true: one fix per start. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    /** true (the default): fixes carry province, city, district, street, address, POI and AOI names. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** Whether mock locations are accepted; the stand-in's position is a setting either way. */
    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    boolean isSingleFix() {
        return onceLocation || locationPurpose == AMapLocationPurpose.SignIn;
    }

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public enum AMapLocationPurpose {
        SignIn, Transport, Sport
    }
}
