package com.brivevo.station.view;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a short message at the bottom of a screen.
 */
public class SnackBarView {

    /**
     * Shows message as a short Snackbar on view, its text in the colour resource colorRes.
     */
    public void createSnackBar(Context context, View view, String message, int colorRes) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.setTextColor(ContextCompat.getColor(context, colorRes));
        snackbar.show();
    }
}
