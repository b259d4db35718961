package com.brivevo.station.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(STORE_URL + packageName).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();

            Matcher matcher = VERSION.matcher(page);
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
