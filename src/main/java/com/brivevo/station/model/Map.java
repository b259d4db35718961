/*
 * Wraps a single Bitmap of a map image, with a getter and a setter.
 */
package com.brivevo.station.model;

import android.graphics.Bitmap;

public class Map {
    private Bitmap imageMap;

    public Map(Bitmap imageMap) {
        this.imageMap = imageMap;
    }

    public Bitmap getImageMap() {
        return imageMap;
    }

    public void setImageMap(Bitmap imageMap) {
        this.imageMap = imageMap;
    }
}
