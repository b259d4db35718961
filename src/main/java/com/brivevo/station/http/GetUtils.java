/*
 * Builds GET request URLs for two fixed map-service endpoints: a subway route query filled from a
 * SubwayPath's fields, and a site-info lookup keyed by a station id. Each method parses its base
 * URL with OkHttp's HttpUrl, appends query parameters, and returns the URL as a string without
 * sending anything.
 */
package com.brivevo.station.http;

import com.brivevo.station.model.SubwayPath;

import okhttp3.HttpUrl;

public class GetUtils {

    public static String createSubwayPath(SubwayPath subwayPath) {
        String url = "http://map.naver.com/pubtrans/searchSubwayPath.nhn?";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // addQueryParameter percent-encodes each value, and int fields are sent as decimal text,
        // so an int that was never set goes out as 0.
        urlBuilder.addQueryParameter("serviceRegion", Integer.toString(subwayPath.getServiceRegion()));
        urlBuilder.addQueryParameter("fromStationID", Integer.toString(subwayPath.getFromStationID()));
        urlBuilder.addQueryParameter("toStationID", Integer.toString(subwayPath.getToStationID()));
        urlBuilder.addQueryParameter("dayType", Integer.toString(subwayPath.getDayType()));
        urlBuilder.addQueryParameter("presetTime", Integer.toString(subwayPath.getPresetTime()));
        urlBuilder.addQueryParameter("departureDateTime", subwayPath.getDepartureDateTime());
        urlBuilder.addQueryParameter("caller", subwayPath.getCaller());
        urlBuilder.addQueryParameter("output", subwayPath.getOutput());
        urlBuilder.addQueryParameter("searchType", Integer.toString(subwayPath.getSearchType()));

        return urlBuilder.build().toString();
    }

    public static String createLocation(int stationId) {
        String url = "http://map.naver.com/search2/getSiteInfo.nhn";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // The id is the only parameter, sent as decimal text.
        urlBuilder.addQueryParameter("stationId", Integer.toString(stationId));

        return urlBuilder.build().toString();
    }
}
