package com.brivevo.station.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A point of interest inside a station (poi table). Name, type, station, around and camera live in
 * Location; x / y / z place it on the 3D model and imgName names its map image or exit icon.
 */
@Getter
@Setter
@NoArgsConstructor
public class POI extends Location implements Serializable {
    private float x;
    private float y;
    private float z;
    private String imgName;

    public POI(String stationId, String type, Language language, float x, float y, float z, String imgName, String around) {
        super(0, stationId, type, language, null, around);
        this.x = x;
        this.y = y;
        this.z = z;
        this.imgName = imgName;
    }

    /**
     * A new array of x, y and z each call.
     */
    public float[] getPosition() {
        return new float[]{x, y, z};
    }
}
