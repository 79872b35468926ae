/*
 * Stand-in for AMap's com.amap.api.services.weather.LocalWeatherLive (AMap search SDK, not served
 * by any registry): the live weather of one city, a row of the stand-in's weather data file.
 */
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private final String weather;
    private final String temperature;

    LocalWeatherLive(String weather, String temperature) {
        this.weather = weather;
        this.temperature = temperature;
    }

    /** e.g. "多云". */
    public String getWeather() {
        return weather;
    }

    /** Degrees Celsius as text, e.g. "29". */
    public String getTemperature() {
        return temperature;
    }
}
