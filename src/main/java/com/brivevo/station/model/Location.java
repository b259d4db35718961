/*
 * Serializable base model for a point tied to a station. It holds an icon resource, a station id,
 * a type string, four-language text in a Language, a link, surrounding info, an indoor flag and a
 * camera value, each with a plain getter and setter. The TYPE_ constants list the string values
 * used for type. FLAG_IN and FLAG_OUT are two more string tags.
 */
package com.brivevo.station.model;

import java.io.Serializable;

public class Location implements Serializable {
    private int icon;
    private boolean indoor;     //실내내비게이션 존재 유무. true(존재), false(존재X)
    private String camera;
    /**
     * These fields are protected so that subclasses can reach them. Ground declares private fields
     * with the same names, and those hide these.
     */
    protected String stationId;
    protected String type;
    protected Language language;
    protected String link;
    protected String around;

    /**
     * Plain string tags that nothing in this class reads.
     */
    public static final String FLAG_IN = "in";
    public static final String FLAG_OUT = "out";

    /**
     * The constant names differ from their values, since TYPE_PLATFORMNUM holds "car" and
     * TYPE_PLATFORM holds "direction". Stored data holds the values, not the names.
     */
    public static final String TYPE_PLATFORMNUM = "car";
    public static final String TYPE_PLATFORM = "direction";
    public static final String TYPE_EXIT = "exit";
    public static final String TYPE_FACILITY = "facility";
    public static final String TYPE_TOUR = "tour";
    public static final String TYPE_FOOD = "food";
    public static final String TYPE_ACCOMMODATION = "accommodation";
    public static final String TYPE_SHOP = "shop";
    public static final String TYPE_MAP = "map";

    /**
     * Leaves every field at its default: null strings and a null Language, icon 0 and indoor
     * false.
     */
    public Location() {}

    /**
     * Sets every field except indoor and camera, which stay false and null until their setters
     * run.
     */
    public Location(int icon, String stationId, String type, Language language, String link, String around) {
        this.icon = icon;
        this.stationId = stationId;
        this.type = type;
        this.language = language;
        this.link = link;
        this.around = around;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAround() {
        return around;
    }

    public void setAround(String around) {
        this.around = around;
    }

    public boolean isIndoor() {
        return indoor;
    }

    public void setIndoor(boolean indoor) {
        this.indoor = indoor;
    }

    public String getCamera() {
        return camera;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }
}
