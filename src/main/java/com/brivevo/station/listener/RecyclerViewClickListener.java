/*
 * Callback for a list item click that passes the clicked view and its position.
 */
package com.brivevo.station.listener;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
