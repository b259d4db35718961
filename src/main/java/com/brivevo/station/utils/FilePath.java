/*
 * Fixed storage locations and server roots, plus helpers that turn an English station name into a
 * folder under FILE_STATION. Each helper removes every space, period and apostrophe from the name
 * and then appends a file name. The three name-based helpers share this cleanup, so a folder name
 * changes for all of them together.
 */
package com.brivevo.station.utils;

import android.os.Environment;

public class FilePath {
    public static final String DB_PATH = "/data/data/com.brivevo.station/databases/";
    public static final String DB_NAME = "station.db";
    public static final String DB_NAME_UPDATE = "update.db";
    public static final String DB_VERSION = "version.txt";
    public static final String FILE_ROOT = "/storage/emulated/0/Android/data/com.brivevo.station/files/";
    public static final String FILE_ICON = "file:///android_asset/icon/";
    public static final String FILE_SCE = "/sce.dat";
    public static final String FILE_PATH = "/path.dat";
    /**
     * This value is computed once from external storage when the class loads, unlike the fixed
     * FILE_ROOT string above.
     */
    public static final String FILE_STATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.brivevo.station/files/station/";
    public static final String SERVER_LINK = "http://station-server.example/3dstation/station/";

    public static String getModelPath(String stationNameE) {
        String path = stationNameE;
        // Only the space character is removed, not tabs or other whitespace. For "Main St." the
        // cleanup gives "MainSt", and the result is FILE_STATION + "MainSt/sce.dat".
        path = path.replaceAll(" ", "");
        path = path.replaceAll("[.]", "");
        path = path.replaceAll("[']", "");
        return FILE_STATION + path + FILE_SCE;
    }

    public static String getFilePath(String stationNameE) {
        String path = stationNameE;
        path = path.replaceAll(" ", "");
        path = path.replaceAll("[.]", "");
        path = path.replaceAll("[']", "");
        return FILE_STATION + path + FILE_PATH;
    }


    /**
     * The texture name is appended unchanged after a slash, so only the station part is cleaned.
     */
    public static String getModelTexturePath(String stationNameE, String textureName) {
        String path = stationNameE;
        path = path.replaceAll(" ", "");
        path = path.replaceAll("[.]", "");
        path = path.replaceAll("[']", "");
        return FILE_STATION + path + "/" + textureName;
    }

    public static String getPOITexturePath(String textureName) {
        // Texture names are looked up among the app's bundled assets, with ".png" added.
        return FILE_ICON + textureName + ".png";
    }
}
