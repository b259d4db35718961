package com.brivevo.station.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One turn-by-turn step of an in-station route: distance walked, direction code and the index of
 * the last animation sample it covers.
 */
@Data
@AllArgsConstructor
public class Navigation {
    private double distance;
    private int direction;
    private int position;
}
