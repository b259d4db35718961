/*
 * Callback with no arguments, fired when the map is touched.
 */
package com.brivevo.station.listener;

public interface OnTouchMapListener {
    public void onTouchMap();
}
