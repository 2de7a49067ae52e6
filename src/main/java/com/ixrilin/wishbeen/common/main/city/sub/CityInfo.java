/*
 * Holds one city's display data read from a JSON node. The name, country, title image and service
 * type are read once in the constructor. Weather, timezone and currency fields stay mutable and
 * are refreshed by update, which the constructor also calls. The getters format these fields for
 * display: temperatures get a "℃" suffix, the current time is computed from the stored offset
 * through DateUtils, and the weather icon resource and text are looked up through WeatherInfo from
 * the icon code.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.DateUtils;

public class CityInfo {

    public final String CITY_NAME;
    public final String COUNTRY_NAME;
    public final JsonNode IMAGE_NODE;
    public final String SERVICE_TYPE;

    public double temperature;
    public double lowTemp;
    public double highTemp;
    public String weatherDesc;
    public String weatherIcon;
    public boolean isHideCurrencyInfo;
    public String timezoneStr;
    public int timeOffset;
    public String cityCurrency;
    public String targetCurrency;

    private String getTemperature(double temperature) {
        // Plain double concatenation, so 21.5 gives "21.5℃" and a whole 20 gives "20.0℃".
        return temperature + "℃";
    }

    private String getCurrentTime(int timeDiff) {
        // Passes the offset and a 24-hour "HH:mm" pattern to DateUtils.calcHourAtUTC.
        return DateUtils.calcHourAtUTC(timeDiff, "HH:mm");
    }

    public boolean isHideCurrencyInfo() {
        return isHideCurrencyInfo;
    }

    public String getTimeZoneStr() {
        return timezoneStr;
    }

    public String getCityCurrency() {
        return cityCurrency;
    }

    public String getTargetCurrency() {
        return targetCurrency;
    }

    public int getWeatherIconRes() {
        return WeatherInfo.getWeatherIconRes(weatherIcon);
    }

    public String getWeatherIconText(Activity activity) {
        return WeatherInfo.getWeatherText(activity, weatherIcon);
    }

    public CityInfo(JsonNode node) {
        // Uses get rather than path, so cityName, countryName and serviceType must be present: a
        // missing key returns null and asText throws.
        this.CITY_NAME = node.get("cityName").asText();
        this.COUNTRY_NAME = node.get("countryName").asText();
        // Stays null when the node has no titleImage field.
        this.IMAGE_NODE = node.get("titleImage");
        this.SERVICE_TYPE = node.get("serviceType").asText();
        update(node);
    }

    /**
     * Uses path, so a missing key yields Jackson defaults instead of an exception: 0.0 for the
     * temperatures, 0 for timezoneNum, an empty string for text fields and false for
     * hideCurrencyInfo.
     */
    public void update(JsonNode node) {
        temperature = node.path("temperature").asDouble();
        lowTemp = node.path("temperatureMin").asDouble();
        highTemp = node.path("temperatureMax").asDouble();
        weatherDesc = node.path("weatherIcon").asText();
        weatherIcon = node.path("weatherIcon").asText();
        isHideCurrencyInfo = node.path("hideCurrencyInfo").asBoolean(false);

        timezoneStr = node.path("timezoneStr").asText();
        timeOffset = node.path("timezoneNum").asInt();

        cityCurrency = node.path("cityCurrencyStr").asText();
        targetCurrency = node.path("targetCurrencyStr").asText();
    }

    public String getCurrentTime() {
        return getCurrentTime(timeOffset);
    }

    public String getLowTemperature() {
        return getTemperature(lowTemp);
    }

    public String getHighTemperature() {
        return getTemperature(highTemp);
    }

    public String getTemperature() {
        return getTemperature(temperature);
    }
}
