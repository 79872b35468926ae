/*
 * Part of the AMap stand-in (no AMap class of this name exists): reads the stand-in's POI data
 * file, the Java resource com/amap/api/services/core/pois.tsv (UTF-8, tab separated, shipped from
 * stubs/sdk/resources; readable through the class loader under Robolectric and on a device), and
 * answers the POI search and the address of the location stand-in from it.
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class StandInData {
    private static List<PoiItem> pois;

    private StandInData() {
    }

    private static synchronized List<PoiItem> pois() {
        if (pois == null) {
            List<PoiItem> list = new ArrayList<>();
            InputStream in = StandInData.class.getResourceAsStream("pois.tsv");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        String[] f = line.split("\t", -1);
                        if (f.length < 11) {
                            continue;
                        }
                        list.add(new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2])),
                                f[3], f[9], f[4], f[5], f[6], f[7], f[8], f[10]));
                    }
                } catch (IOException | NumberFormatException e) {
                    list.clear();
                }
            }
            pois = Collections.unmodifiableList(list);
        }
        return pois;
    }

    /** Distance in metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The POIs that match: keyword (in name, address, type, district or city; empty = any), category (a part of
     * the type, several separated by "|"; empty = any), city (the city, province or district name,
     * with or without "市"; empty = the whole country) and, when center is given, those within
     * radius metres of it, nearest first; otherwise in the data file's order.
     */
    public static List<PoiItem> search(String keyword, String category, String city, LatLonPoint center, int radius) {
        List<PoiItem> result = new ArrayList<>();
        for (PoiItem poi : pois()) {
            if (!isEmpty(keyword) && !poi.title.contains(keyword) && !poi.snippet.contains(keyword)
                    && !poi.typeDes.contains(keyword) && !poi.adName.contains(keyword) && !poi.cityName.contains(keyword)) {
                continue;
            }
            if (!isEmpty(category) && !matchesCategory(poi.typeDes, category)) {
                continue;
            }
            if (!isEmpty(city) && !sameRegion(poi.cityName, city) && !sameRegion(poi.provinceName, city)
                    && !sameRegion(poi.adName, city)) {
                continue;
            }
            if (center != null && distanceTo(poi, center) > radius) {
                continue;
            }
            result.add(poi);
        }
        if (center != null) {
            final LatLonPoint c = center;
            Collections.sort(result, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distanceTo(a, c), distanceTo(b, c));
                }
            });
        }
        return result;
    }

    /** The POI nearest to the point, or null when the data file holds none. */
    public static PoiItem nearest(double latitude, double longitude) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem poi : pois()) {
            double d = distance(latitude, longitude, poi.latLonPoint.getLatitude(), poi.latLonPoint.getLongitude());
            if (d < bestDistance) {
                bestDistance = d;
                best = poi;
            }
        }
        return best;
    }

    /** The fields of a POI the location stand-in needs: province, city, district, street, address, name, aoi. */
    public static String[] addressOf(PoiItem poi) {
        return new String[]{poi.provinceName, poi.cityName, poi.adName, poi.street, poi.snippet, poi.title, poi.aoiName};
    }

    private static double distanceTo(PoiItem poi, LatLonPoint center) {
        return distance(center.getLatitude(), center.getLongitude(), poi.latLonPoint.getLatitude(), poi.latLonPoint.getLongitude());
    }

    private static boolean matchesCategory(String type, String category) {
        for (String part : category.split("\\|")) {
            if (!part.trim().isEmpty() && type.contains(part.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameRegion(String name, String query) {
        return trimSuffix(name).equals(trimSuffix(query.trim()));
    }

    private static String trimSuffix(String name) {
        if (name.length() > 1 && (name.endsWith("市") || name.endsWith("省") || name.endsWith("区") || name.endsWith("县"))) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
