/*
 * Both overloads multiply dp by the display density, so at density 2.0, 16 dp gives 32 px.
 */
package com.brivevo.station.utils;

import android.app.Activity;

/**
 * dp to px with the screen density.
 */
public class ImageUtils {

    public static float getDp(Activity activity, int dp) {
        return dp * activity.getResources().getDisplayMetrics().density;
    }

    public static float getDp(Activity activity, float dp) {
        return dp * activity.getResources().getDisplayMetrics().density;
    }
}
