package com.brivevo.station.utils;

import com.brivevo.station.http.HttpGetTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's version from its store page. Blocking; call off the UI thread.
 */
public class MarketVersionCheck {
    private static final String STORE_URL = "http://play.google.com/store/apps/details?id=";
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)\\s*<");

    /**
     * The version shown on the store page, or null when the page can't be read or has none.
     */
    public static String getMarketVersion(String packageName) {
        String page = HttpGetTask.get(STORE_URL + packageName);
        if (page == null) {
            return null;
        }
        Matcher matcher = VERSION.matcher(page);
        return matcher.find() ? matcher.group(1) : null;
    }
}
