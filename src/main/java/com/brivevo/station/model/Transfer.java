package com.brivevo.station.model;

import lombok.Data;

/**
 * Lombok generates accessors named after the fields as spelled, e.g. getTransferTime.
 */
@Data
public class Transfer {
    private int exitTrain;
    private int exitDoor;
    private int transferTime;
}
