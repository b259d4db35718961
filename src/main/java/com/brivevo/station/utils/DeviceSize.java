/*
 * Both methods read the default display's size into a Point. The first reaches the display through
 * an Activity's window manager, the second through any Context's window service.
 */
package com.brivevo.station.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen size in pixels.
 */
public class DeviceSize {

    public static Point getSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getSizeY(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        // Only the y value, the height, is returned.
        return size.y;
    }
}
