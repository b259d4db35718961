package com.brivevo.station.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One intro page: its index, image resource and background colour.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Intro {
    private int index;
    private int image;
    private int backgroundColor;
}
