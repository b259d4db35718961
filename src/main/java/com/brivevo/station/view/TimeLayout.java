package com.brivevo.station.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The timetable's layout manager: smoothScrollToPosition puts the row at the top of the list at
 * once.
 */
public class TimeLayout extends LinearLayoutManager {

    public TimeLayout(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollToPositionWithOffset(position, 0);
    }
}
