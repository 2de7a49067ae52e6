/*
 * Holds one weather record read from JSON and maps icon code strings to display resources. The
 * constructor copies the id, icon, update time and three temperatures into final fields.
 * getWeatherText and getWeatherIconRes pick a row of Constants.WEATHER_ICON_LIST by searching the
 * icon string for known two-digit codes. Column 2 of that row holds the text resource, column 0 is
 * used for codes followed by d and column 1 for codes followed by n.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.common.constants.Constants;

public class WeatherInfo {
    public final double temperature;
    public final double temperatureMin;
    public final double temperatureMax;
    public final String weatherIcon;
    public final String id;
    public final String updateTime;

    /**
     * Every key must be present, because JsonNode.get returns null for a missing field and the
     * following asText or asDouble would throw. asDouble turns a value that can't be read as a
     * number into 0.0.
     */
    public WeatherInfo(JsonNode node) {
        id = node.get("_id").asText();
        weatherIcon = node.get("weatherIcon").asText();
        updateTime = node.get("updatedAt").asText();
        temperature = node.get("temperature").asDouble();
        temperatureMin = node.get("temperatureMin").asDouble();
        temperatureMax = node.get("temperatureMax").asDouble();
    }


    /**
     * icon must be non-null, and the checks run in a fixed order with contains, so the first match
     * wins. Example: "10n" fails the 01 to 09 checks and matches "10", giving the string for row
     * 5, column 2. An icon matching no code gives an empty string, not null.
     */
    public static String getWeatherText(Activity activity, String icon) {
        if (icon.contains("01")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[0][2]);
        }
        if (icon.contains("02")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[1][2]);
        }
        if (icon.contains("03")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[2][2]);
        }
        if (icon.contains("04")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[3][2]);
        }
        if (icon.contains("09")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[4][2]);
        }
        if (icon.contains("10")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[5][2]);
        }
        if (icon.contains("11")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[6][2]);
        }
        if (icon.contains("13")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[7][2]);
        }
        if (icon.contains("50")) {
            return activity.getString(Constants.WEATHER_ICON_LIST[8][2]);
        }


        return "";
    }

    /**
     * Looks up the icon stored by the constructor.
     */
    public int getWeatherIconRes() {
        return getWeatherIconRes(weatherIcon);
    }

    /**
     * Same row order as getWeatherText, but the code must be followed by d or n: "10n" gives row
     * 5, column 1. A code without either letter, or no known code at all, returns -1.
     */
    public static int getWeatherIconRes(String icon) {
        if (icon.contains("01d")) {
            return Constants.WEATHER_ICON_LIST[0][0];
        }
        if (icon.contains("01n")) {
            return Constants.WEATHER_ICON_LIST[0][1];
        }
        if (icon.contains("02d")) {
            return Constants.WEATHER_ICON_LIST[1][0];
        }
        if (icon.contains("02n")) {
            return Constants.WEATHER_ICON_LIST[1][1];
        }
        if (icon.contains("03d")) {
            return Constants.WEATHER_ICON_LIST[2][0];
        }
        if (icon.contains("03n")) {
            return Constants.WEATHER_ICON_LIST[2][1];
        }
        if (icon.contains("04d")) {
            return Constants.WEATHER_ICON_LIST[3][0];
        }
        if (icon.contains("04n")) {
            return Constants.WEATHER_ICON_LIST[3][1];
        }
        if (icon.contains("09d")) {
            return Constants.WEATHER_ICON_LIST[4][0];
        }
        if (icon.contains("09n")) {
            return Constants.WEATHER_ICON_LIST[4][1];
        }
        if (icon.contains("10d")) {
            return Constants.WEATHER_ICON_LIST[5][0];
        }
        if (icon.contains("10n")) {
            return Constants.WEATHER_ICON_LIST[5][1];
        }
        if (icon.contains("11d")) {
            return Constants.WEATHER_ICON_LIST[6][0];
        }
        if (icon.contains("11n")) {
            return Constants.WEATHER_ICON_LIST[6][1];
        }
        if (icon.contains("13d")) {
            return Constants.WEATHER_ICON_LIST[7][0];
        }
        if (icon.contains("13n")) {
            return Constants.WEATHER_ICON_LIST[7][1];
        }
        if (icon.contains("50d")) {
            return Constants.WEATHER_ICON_LIST[8][0];
        }
        if (icon.contains("50n")) {
            return Constants.WEATHER_ICON_LIST[8][1];
        }
        return -1;
    }
}
