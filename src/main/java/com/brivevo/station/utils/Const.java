/*
 * Shared int constants: three distinct codes 0, 1 and 2, and one mebibyte in bytes.
 */
package com.brivevo.station.utils;

public class Const {

    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;

    public static final int MEGA_BYTE = 1024 * 1024;
}
