/*
 * Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch (AMap search SDK, which needs
 * AMap's servers; not served by any registry). It filters the stand-in's small POI data file
 * (com/amap/api/services/core/pois.tsv, see StandInData) by keyword, category, city and, with a
 * SearchBound, by distance (nearest first), and pages the result. searchPOIAsyn() answers on the
 * main thread, with result code 1000 (success) as AMap does.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInData;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches and hands the page asked for to the listener's onPoiSearched on the main thread. */
    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(search(q, b), CODE_SUCCESS);
                }
            }
        });
    }

    private static PoiResult search(Query q, SearchBound b) {
        List<PoiItem> all = StandInData.search(q.keyword, q.category, q.city,
                b == null ? null : b.center, b == null ? 0 : b.radius);
        int size = Math.max(1, q.pageSize);
        int page = Math.max(1, q.pageNum);
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            pois.add(all.get(i));
        }
        return new PoiResult(pois, (all.size() + size - 1) / size, q);
    }

    /** What to search: a keyword, a category ("|" separates several) and a city; empty = any. */
    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        /** POIs per page (20 unless set). */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** The page to fetch, counted from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle around a point: only POIs within radiusInMeters of center match. */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }
}
