/*
 * Location subtype that keeps its own station id, type, Language text, exit, around and link
 * values.
 */
package com.brivevo.station.model;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Ground extends Location implements Serializable {
    private String stationId;
    private String type;
    private Language language;
    private String exit;
    private String around;
    private String link;

    public Ground(String stationId, String type, Language language, String exit, String around, String link) {
        this.stationId = stationId;
        this.type = type;
        this.language = language;
        this.exit = exit;
        this.around = around;
        this.link = link;
    }
}
