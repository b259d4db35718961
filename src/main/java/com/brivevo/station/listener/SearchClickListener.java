/*
 * Callbacks for a search list item, one for a click on the row and one for a click on its bookmark
 * icon, each with the position.
 */
package com.brivevo.station.listener;

import android.view.View;
import android.widget.ImageView;

public interface SearchClickListener {
    public void onClick(View view, int position);
    public void onBookmarkClick(ImageView bookmark, int position);
}
