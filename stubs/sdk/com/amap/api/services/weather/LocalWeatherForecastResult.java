/*
 * Stand-in for AMap's com.amap.api.services.weather.LocalWeatherForecastResult (AMap search SDK,
 * not served by any registry). The stand-in keeps no forecasts: a forecast query is answered with
 * no result and a failure code (the app only asks for live weather).
 */
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
    LocalWeatherForecastResult() {
    }
}
