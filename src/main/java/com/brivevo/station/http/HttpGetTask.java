package com.brivevo.station.http;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the url in the background; execute().get() gives the body, or null on any failure or a
 * non-200 answer.
 */
public class HttpGetTask extends AsyncTask<Void, Void, String> {
    private String url;

    public HttpGetTask(String url) {
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return get(url);
    }

    /**
     * The body of a GET on url, or null on any failure or a non-200 answer. Blocking.
     */
    public static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
