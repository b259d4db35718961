package com.brivevo.station.gis;

import lombok.Data;

/**
 * One sample of a walk path built by Data: its position and, once MakeAnimation has run, the
 * orientation matrix (CMatrix layout, row-major 4x4) looking from it toward the next sample.
 */
@Data
public class Animation {
    private float x, y, z;
    private float[][] matrix = new float[4][4];

    /**
     * A new {x, y, z} array each call.
     */
    public float[] getPosition() {
        return new float[]{x, y, z};
    }
}
