/*
 * Stand-in for AMap's com.amap.api.services.weather.LocalWeatherLiveResult (AMap search SDK, not
 * served by any registry): the answer to a live weather query.
 */
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
    private final LocalWeatherLive liveResult;

    LocalWeatherLiveResult(LocalWeatherLive liveResult) {
        this.liveResult = liveResult;
    }

    public LocalWeatherLive getLiveResult() {
        return liveResult;
    }
}
