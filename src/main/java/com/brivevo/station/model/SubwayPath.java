/*
 * Lombok-generated data holder for the parameters of a subway route search. It is Serializable, so
 * it can be written out or passed between components as a single object.
 */
package com.brivevo.station.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubwayPath implements Serializable {

    private int serviceRegion;
    private int fromStationID;
    private int toStationID;
    private int dayType;
    private int presetTime;
    private String departureDateTime;
    private String caller;
    private String output;
    private int searchType;

}
