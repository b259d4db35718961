/*
 * Callback for a list item click that passes the item's checkbox, its view and its position.
 */
package com.brivevo.station.listener;

import android.view.View;
import android.widget.CheckBox;

public interface DownloadClickListener {
    public void onClick(CheckBox checkBox, View view, int position);
}
