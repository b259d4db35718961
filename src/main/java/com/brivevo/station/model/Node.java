/*
 * One leg of a route: an ordered list of station Paths on one line plus an optional Transfer, with
 * accessors supplied by Lombok @Data.
 */
package com.brivevo.station.model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class Node {
    private ArrayList<Path> listPath;
    private Transfer transfer;

    public Node(ArrayList<Path> listPath, Transfer transfer) {
        this.listPath = listPath;
        this.transfer = transfer;
    }

    public Node() {

    }
}
