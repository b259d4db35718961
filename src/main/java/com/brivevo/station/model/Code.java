package com.brivevo.station.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A row of the code table: the timetable code of a station on one line.
 */
@Data
@AllArgsConstructor
public class Code {
    private String stationId;
    private String code;
    private String line;
}
