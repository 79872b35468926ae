/*
 * Stand-in for AMap's com.amap.api.services.poisearch.PoiResult (AMap search SDK, not served by
 * any registry): one page of a POI search of the stand-in PoiSearch.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final int pageCount;
    private final PoiSearch.Query query;

    PoiResult(ArrayList<PoiItem> pois, int pageCount, PoiSearch.Query query) {
        this.pois = pois;
        this.pageCount = pageCount;
        this.query = query;
    }

    /** The query this page answers. */
    public PoiSearch.Query getQuery() {
        return query;
    }

    /** The POIs of the page asked for (empty past the last page). */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** How many pages the whole result has at the query's page size. */
    public int getPageCount() {
        return pageCount;
    }
}
