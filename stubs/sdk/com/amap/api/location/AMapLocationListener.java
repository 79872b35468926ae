/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationListener (AMap location SDK, not served by
 * any registry): receives the fixes of the stand-in AMapLocationClient on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
