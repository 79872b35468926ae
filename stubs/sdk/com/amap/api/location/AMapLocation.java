/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (AMap location SDK, not served by any
 * registry): a fix of the stand-in AMapLocationClient. Latitude, longitude and accuracy are those
 * of android.location.Location; the address fields come from the nearest place of the stand-in's
 * POI data file. getErrorCode() is 0 for a fix, 12 when the app lacks the location permission, 13
 * when the position setting is off (see AMapLocationClient).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    static final int LOCATION_SUCCESS = 0;
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    static final int ERROR_CODE_FAILURE_NO_POSITION = 13;

    int errorCode = LOCATION_SUCCESS;
    String errorInfo = "success";
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String address = "";
    String poiName = "";
    String aoiName = "";

    AMapLocation(String provider) {
        super(provider);
    }

    /** 0 for a fix; otherwise the fix failed and getErrorInfo() says why. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** e.g. "广东省" ("北京市" for the municipalities). */
    public String getProvince() {
        return province;
    }

    /** e.g. "广州市". */
    public String getCity() {
        return city;
    }

    /** e.g. "天河区". */
    public String getDistrict() {
        return district;
    }

    /** e.g. "花城大道". */
    public String getStreet() {
        return street;
    }

    /** The full address, e.g. "广东省广州市天河区花城大道". */
    public String getAddress() {
        return address;
    }

    /** The nearest place, e.g. "花城广场". */
    public String getPoiName() {
        return poiName;
    }

    /** The area the nearest place lies in, e.g. "珠江新城" (may be empty). */
    public String getAoiName() {
        return aoiName;
    }
}
