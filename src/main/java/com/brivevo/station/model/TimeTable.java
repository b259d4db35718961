/*
 * Lombok-built data holder pairing a code with up- and down-direction times and destinations.
 */
package com.brivevo.station.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TimeTable {
    private String code;
    private String upTime;
    private String upDestination;
    private String downTime;
    private String downDestination;
}
