/*
 * Lombok generates accessors, equals, hashCode, toString and both constructors for this holder of
 * one route result: its fares, counts and Node list.
 */
package com.brivevo.station.model;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchPath {

    private int pathType;
    private String time;
    private int fareCard;
    private int fareCash;
    private int stopStations;
    private int transfers;
    private ArrayList<Node> listNode;

}
