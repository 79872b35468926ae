/*
 * Stand-in for AMap's com.amap.api.services.core.PoiItem (AMap search SDK, not served by any
 * registry): one point of interest from the stand-in's POI data file (see StandInData).
 */
package com.amap.api.services.core;

public class PoiItem {
    final String poiId;
    final LatLonPoint latLonPoint;
    final String title;
    final String snippet;
    final String typeDes;
    final String provinceName;
    final String cityName;
    final String adName;
    final String street;
    final String aoiName;

    PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String typeDes,
            String provinceName, String cityName, String adName, String street, String aoiName) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.street = street;
        this.aoiName = aoiName;
    }

    /** Name of the place, e.g. "广州塔". */
    public String getTitle() {
        return title;
    }

    /** Street address of the place, e.g. "阅江西路222号". */
    public String getSnippet() {
        return snippet;
    }

    /** e.g. "广东省"; for the municipalities it equals the city name ("北京市"). */
    public String getProvinceName() {
        return provinceName;
    }

    /** e.g. "广州市". */
    public String getCityName() {
        return cityName;
    }

    /** The district, e.g. "天河区". */
    public String getAdName() {
        return adName;
    }
}
