/*
 * Holds web service address constants: search and transit query bases, and the app server root
 * with the folders built from it.
 */
package com.brivevo.station.utils;

public class WsConfig {
    public static final String URL_NAVER_SEARCH = "https://m.search.naver.com/search.naver?where=nexearch&query=";
    public static final String URL_NAVER_SUBWAY_PATH = "http://map.naver.com/pubtrans/searchSubwayPath.nhn?";
    public static final String URL_NAVER_SUBWAY_INFO = "http://map.naver.com/search2/getSiteInfo.nhn";


    public static final String URL_HOME = "http://station-server.example:8080/3dstation/";
    /**
     * Each of these appends a folder name to URL_HOME, so changing URL_HOME moves all three.
     */
    public static final String URL_STATION = URL_HOME + "station/";
    public static final String URL_DATABASE = URL_HOME + "database/";
    public static final String URL_360 = URL_HOME + "360/";

    public static final String URL_FIREBASE_360 = "gs://YOUR_FIREBASE_BUCKET/360/";
}
