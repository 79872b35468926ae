/*
 * Stand-in for AMap's com.amap.api.services.weather.WeatherSearch (AMap search SDK, which needs
 * AMap's servers; not served by any registry). A live weather query looks the city up in the
 * stand-in's small data file, the Java resource com/amap/api/services/weather/weather.tsv (UTF-8,
 * tab separated: city, weather, temperature; shipped from stubs/sdk/resources). The city matches
 * with or without a trailing "市". searchWeatherAsyn() answers on the main thread: code 1000 with
 * the city's weather, or CODE_NO_DATA with no result for a city the file lacks and for forecasts.
 */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class WeatherSearch {
    private static final int CODE_SUCCESS = 1000;
    /** The stand-in's code for "no weather for this query" (the app only tests for 1000). */
    private static final int CODE_NO_DATA = 1901;

    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery q = query;
        final OnWeatherSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (q != null && q.type == WeatherSearchQuery.WEATHER_TYPE_FORECAST) {
                    l.onWeatherForecastSearched(null, CODE_NO_DATA);
                    return;
                }
                LocalWeatherLive live = q == null ? null : lookUp(q.city);
                if (live != null) {
                    l.onWeatherLiveSearched(new LocalWeatherLiveResult(live), CODE_SUCCESS);
                } else {
                    l.onWeatherLiveSearched(null, CODE_NO_DATA);
                }
            }
        });
    }

    private static LocalWeatherLive lookUp(String city) {
        if (city == null) {
            return null;
        }
        String name = trimCity(city.trim());
        InputStream in = WeatherSearch.class.getResourceAsStream("weather.tsv");
        if (in == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                if (f.length >= 3 && trimCity(f[0]).equals(name)) {
                    return new LocalWeatherLive(f[1], f[2]);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static String trimCity(String city) {
        return city.length() > 1 && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int resultCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int resultCode);
    }
}
