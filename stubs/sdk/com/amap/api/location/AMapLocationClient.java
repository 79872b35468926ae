/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient (AMap location SDK, which needs
 * AMap's servers and a location device; not served by any registry).
 *
 * The device's position comes from a setting: the system property "amap.location" as
 * "latitude,longitude" (decimal degrees), default "23.1198,113.3213" (花城广场, 广州市天河区).
 * The value "off" (or one that is no position) makes every fix fail with error code 13; a missing
 * ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION permission makes it fail with error code 12. The address fields of a fix
 * are those of the nearest place in the stand-in's POI data file
 * (com/amap/api/services/core/pois.tsv).
 *
 * startLocation() delivers the fix to the listener on the main thread (posted, never inside the
 * call); see AMapLocationClientOption for one fix versus a fix every two seconds.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInData;

public class AMapLocationClient {
    /** The setting that holds the device's position. */
    public static final String POSITION_PROPERTY = "amap.location";
    static final String DEFAULT_POSITION = "23.1198,113.3213";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationClientOption current = option;
            if (current.isSingleFix()) {
                started = false;
            }
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(locate(current));
            }
            if (started && !current.isSingleFix()) {
                handler.postDelayed(this, current.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate(AMapLocationClientOption current) {
        AMapLocation location = new AMapLocation("lbs");
        double[] position = position();
        if (!hasPermission()) {
            return fail(location, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
        if (position == null) {
            return fail(location, AMapLocation.ERROR_CODE_FAILURE_NO_POSITION, "定位失败：没有设置位置（" + POSITION_PROPERTY + "）");
        }
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setAccuracy(30f);
        location.setTime(System.currentTimeMillis());
        if (current.needAddress) {
            PoiItem nearest = StandInData.nearest(position[0], position[1]);
            if (nearest != null) {
                String[] a = StandInData.addressOf(nearest);
                location.province = a[0];
                location.city = a[1];
                location.district = a[2];
                location.street = a[3];
                location.address = (a[0].equals(a[1]) ? a[0] : a[0] + a[1]) + a[2] + a[4];
                location.poiName = a[5];
                location.aoiName = a[6];
            }
        }
        return location;
    }

    private static AMapLocation fail(AMapLocation location, int code, String info) {
        location.errorCode = code;
        location.errorInfo = info;
        return location;
    }

    private boolean hasPermission() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    private static double[] position() {
        String value = System.getProperty(POSITION_PROPERTY, DEFAULT_POSITION).trim();
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                return null;
            }
            return new double[]{lat, lon};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
