package com.brivevo.station.view;

import android.content.Context;

/**
 * The theme's list divider between rows; the library class does the work.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
