package com.brivevo.station.gis;

import lombok.Data;

/**
 * A control point of a found path: its id in path.dat (1-based) and its position.
 */
@Data
public class PathMove {
    private int pathName;
    private float x, y, z;
}
