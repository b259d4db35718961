/*
 * Lists the stations StationHelper marks as bookmarked and lets the user open or unbookmark each
 * one. init loads the list, fills in each station's lines from CodeHelper, and gives the adapter
 * two callbacks that share listBookmark and stationHelper. A row tap reads the full station again,
 * copies over the lines already loaded, closes this screen and hands the station to
 * StationActivity's menu dialog. A star tap clears the bookmark in the database first, then drops
 * the row from the list and from the adapter.
 */
package com.brivevo.station.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.adapter.BookmarkAdapter;
import com.brivevo.station.listener.SearchClickListener;
import com.brivevo.station.model.Station;
import com.brivevo.station.sqlite.CodeHelper;
import com.brivevo.station.sqlite.StationHelper;

import java.util.ArrayList;

/**
 * Bookmarked stations. The star removes the bookmark and the row; a row closes this screen and
 * opens the station's menu on StationActivity.
 */
public class BookmarkActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerBookmark;
    private ArrayList<Station> listBookmark;
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Kept as a field because both adapter callbacks reuse it after init returns.
     */
    private StationHelper stationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bookmark);

        toolbar = findViewById(R.id.toolbar);
        recyclerBookmark = findViewById(R.id.recyclerBookmark);

        // getSupportActionBar reads the toolbar installed here, so the three calls below must come
        // after this line; home-as-up shows the back arrow that onOptionsItemSelected handles.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.strBookmarkTitle);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
    }

    private void init() {
        stationHelper = new StationHelper(this);
        // Stations from this query carry no map position and no lines; the loop below and the row
        // callback fill those gaps.
        listBookmark = stationHelper.selectBookmarkList();

        // selectBookmarkList leaves the lines empty; the rows show one icon per line.
        CodeHelper codeHelper = new CodeHelper();
        for (Station station : listBookmark) {
            station.setLine(codeHelper.selectLineList(station.getId()));
        }

        bookmarkAdapter = new BookmarkAdapter(this, listBookmark, new SearchClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The bookmark list has no map position, so the station is read again in full.
                Station bookmark = listBookmark.get(position);
                Station station = stationHelper.selectStation(bookmark.getId());
                // The lines loaded in init are copied over so selectStation's result needs no
                // second CodeHelper query.
                station.setLine(bookmark.getLine());

                // finish only schedules the close, so the dialog call below still runs, on the
                // instance held in StationActivity.context.
                finish();
                ((StationActivity) StationActivity.context).createStationMenuDialog(station);
            }

            @Override
            public void onBookmarkClick(ImageView bookmark, int position) {
                Station station = listBookmark.get(position);
                // Database, then list, then adapter: notifyItemRemoved(position) tells the adapter
                // to drop that row after the same index has left listBookmark.
                stationHelper.updateBookmark(station.getId(), false);
                listBookmark.remove(position);
                bookmarkAdapter.notifyItemRemoved(position);
            }
        });

        recyclerBookmark.setLayoutManager(new LinearLayoutManager(this));
        recyclerBookmark.setAdapter(bookmarkAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other item returns false and is not consumed here.
        return false;
    }
}
