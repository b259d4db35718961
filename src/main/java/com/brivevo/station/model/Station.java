/*
 * Holds one station's position and display data, and maps line codes to Android drawable and color
 * resource IDs. Fields are set through the all-fields constructor or through setters, with no
 * validation. getLineImage and getLineColor take a code string as an argument instead of reading
 * the line field. Each code is matched exactly against the private constants below.
 */
package com.brivevo.station.model;

import com.brivevo.station.R;

import java.util.ArrayList;

public class Station {

    private String id;
    private Language language;
    /**
     * Integer map positions kept apart from latitude and longitude; nothing in this class converts
     * between the two.
     */
    private int mapX;
    private int mapY;
    private double latitude;
    private double longitude;
    private float version;
    private boolean threeDimension;
    private boolean download;
    private boolean bookmark;
    /**
     * Line codes for this station; null after the no-argument constructor until setLine is called,
     * and both the constructor and the setter keep the caller's list object rather than a copy.
     */
    private ArrayList<String> line;
    private float data;

    /**
     * Codes matched by both switch statements; the comparison is exact and case-sensitive, so "1"
     * matches but " 1" or "01" does not.
     */
    private static final String LINE_1 = "1";
    private static final String LINE_2 = "2";
    private static final String LINE_3 = "3";
    private static final String LINE_4 = "4";
    private static final String LINE_5 = "5";
    private static final String LINE_6 = "6";
    private static final String LINE_7 = "7";
    private static final String LINE_8 = "8";
    private static final String LINE_9 = "9";

    /**
     * Multi-letter codes are separate cases, not prefixes: "I2" selects the second Incheon entries
     * while "I" selects the first, and likewise "KK", "SU" and "UI" never fall into "K", "S" or
     * "U".
     */
    private static final String LINE_AIRPORT = "A";
    private static final String LINE_BUNDANG = "B";
    private static final String LINE_EVER = "E";
    private static final String LINE_GYEONGCHUN = "G";
    private static final String LINE_INCHEON_1 = "I";
    private static final String LINE_INCHEON_2 = "I2";
    private static final String LINE_GYEONGUIJUNG = "K";
    private static final String LINE_GYEONGGANG = "KK";
    private static final String LINE_SHINBUNDANG = "S";
    private static final String LINE_SUIN = "SU";
    private static final String LINE_UIJEONGBU = "U";
    private static final String LINE_UISHINSEOL = "UI";

    /**
     * Leaves every field at its Java default: null references, zero numbers and false flags.
     */
    public Station() {
    }

    /**
     * Assigns all twelve fields in the order given, storing the arguments without checks and
     * sharing the line list with the caller.
     */
    public Station(String id, Language language, int mapX, int mapY, double latitude, double longitude, float version, boolean threeDimension, boolean download, boolean bookmark, ArrayList<String> line, float data) {
        this.id = id;
        this.language = language;
        this.mapX = mapX;
        this.mapY = mapY;
        this.latitude = latitude;
        this.longitude = longitude;
        this.version = version;
        this.threeDimension = threeDimension;
        this.download = download;
        this.bookmark = bookmark;
        this.line = line;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public int getMapX() {
        return mapX;
    }

    public void setMapX(int mapX) {
        this.mapX = mapX;
    }

    public int getMapY() {
        return mapY;
    }

    public void setMapY(int mapY) {
        this.mapY = mapY;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public boolean isThreeDimension() {
        return threeDimension;
    }

    public void setThreeDimension(boolean threeDimension) {
        this.threeDimension = threeDimension;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it alters this station's
     * lines.
     */
    public ArrayList<String> getLine() {
        return line;
    }

    public void setLine(ArrayList<String> line) {
        this.line = line;
    }

    public float getData() {
        return data;
    }

    public void setData(float data) {
        this.data = data;
    }

    /**
     * Returns a drawable resource ID for one line code, independent of this station's own fields.
     * A null code throws NullPointerException, because a switch on a String calls hashCode on it.
     * For example, "4" yields time_line4_dot and "UI" yields time_ui_line_dot_e.
     */
    public int getLineImage(String line) {
        // Stays 0 for an unmatched code; Android never assigns 0 as a resource ID, so callers can
        // test for 0 before using the result as an image.
        int imageDrawable = 0;
        switch (line) {
            case LINE_1:
                imageDrawable = R.drawable.time_line1_dot;
                break;
            case LINE_2:
                imageDrawable = R.drawable.time_line2_dot;
                break;
            case LINE_3:
                imageDrawable = R.drawable.time_line3_dot;
                break;
            case LINE_4:
                imageDrawable = R.drawable.time_line4_dot;
                break;
            case LINE_5:
                imageDrawable = R.drawable.time_line5_dot;
                break;
            case LINE_6:
                imageDrawable = R.drawable.time_line6_dot;
                break;
            case LINE_7:
                imageDrawable = R.drawable.time_line7_dot;
                break;
            case LINE_8:
                imageDrawable = R.drawable.time_line8_dot;
                break;
            case LINE_9:
                imageDrawable = R.drawable.time_line9_dot;
                break;
            case LINE_AIRPORT:
                imageDrawable = R.drawable.time_airportrailroad_line_dot_e;
                break;
            case LINE_BUNDANG:
                imageDrawable = R.drawable.time_bundang_line_dot_e;
                break;
            case LINE_EVER:
                imageDrawable = R.drawable.time_everline_line_dot_e;
                break;
            case LINE_GYEONGCHUN:
                imageDrawable = R.drawable.time_gyeongchun_line_dot_e;
                break;
            case LINE_INCHEON_1:
                imageDrawable = R.drawable.time_incheon1_line_dot_e;
                break;
            case LINE_INCHEON_2:
                imageDrawable = R.drawable.time_ic2_line_e;
                break;
            case LINE_GYEONGUIJUNG:
                imageDrawable = R.drawable.time_gyeonguijung_line_dot_e;
                break;
            case LINE_GYEONGGANG:
                imageDrawable = R.drawable.time_gyeonggang_line_dot;
                break;
            case LINE_SHINBUNDANG:
                imageDrawable = R.drawable.time_shinbundang_line_dot_e;
                break;
            case LINE_SUIN:
                imageDrawable = R.drawable.time_suin_line_dot_e;
                break;
            case LINE_UIJEONGBU:
                imageDrawable = R.drawable.time_uijeongbu_line_dot_e;
                break;
            case LINE_UISHINSEOL:
                imageDrawable = R.drawable.time_ui_line_dot_e;
                break;
            // An unknown code, such as "X" or lowercase "a", keeps the 0 set above.
            default:
                break;
        }
        return imageDrawable;
    }

    /**
     * Returns a color resource ID, not a packed color value, so the caller must resolve it through
     * the app resources. Matching works as in getLineImage, and a null code likewise throws
     * NullPointerException.
     */
    public int getLineColor(String line) {
        int lineColor;
        switch (line) {
            case LINE_1:
                lineColor = R.color.line_1;
                break;
            case LINE_2:
                lineColor = R.color.line_2;
                break;
            case LINE_3:
                lineColor = R.color.line_3;
                break;
            case LINE_4:
                lineColor = R.color.line_4;
                break;
            case LINE_5:
                lineColor = R.color.line_5;
                break;
            case LINE_6:
                lineColor = R.color.line_6;
                break;
            case LINE_7:
                lineColor = R.color.line_7;
                break;
            case LINE_8:
                lineColor = R.color.line_8;
                break;
            case LINE_9:
                lineColor = R.color.line_9;
                break;
            case LINE_AIRPORT:
                lineColor = R.color.line_airport;
                break;
            case LINE_BUNDANG:
                lineColor = R.color.line_bundang;
                break;
            case LINE_EVER:
                lineColor = R.color.line_ever;
                break;
            case LINE_GYEONGCHUN:
                lineColor = R.color.line_gyeongchun;
                break;
            case LINE_INCHEON_1:
                lineColor = R.color.line_incheon_1;
                break;
            case LINE_INCHEON_2:
                lineColor = R.color.line_incheon_2;
                break;
            case LINE_GYEONGUIJUNG:
                lineColor = R.color.line_gyeonguijung;
                break;
            case LINE_GYEONGGANG:
                lineColor = R.color.line_gyeonggang;
                break;
            case LINE_SHINBUNDANG:
                lineColor = R.color.line_shinbundang;
                break;
            case LINE_SUIN:
                lineColor = R.color.line_suin;
                break;
            case LINE_UIJEONGBU:
                lineColor = R.color.line_uijeongbu;
                break;
            case LINE_UISHINSEOL:
                lineColor = R.color.line_uishinseol;
                break;
            // Unlike getLineImage, an unknown code such as "X" or "i2" still gets a usable result,
            // the colorSecond resource.
            default:
                lineColor = R.color.colorSecond;
        }
        return lineColor;
    }
}
