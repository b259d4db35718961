/*
 * Lets the user pick one of a station's map POIs, view it, and send it back to the caller.
 * onCreate loads the POIs for extra "id", and finishes at once with type "null" if there are none.
 * A row tap saves the POI in selectMap and opens MapActivity with the map's image name. When
 * MapActivity returns RESULT_OK, onActivityResult sends selectMap back as "selectLocation" and
 * closes this screen.
 */
package com.brivevo.station.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.adapter.StationMapAdapter;
import com.brivevo.station.listener.RecyclerViewClickListener;
import com.brivevo.station.model.POI;
import com.brivevo.station.sqlite.POIHelper;

import java.util.ArrayList;

/**
 * Lists the station's "map" POIs (extra "id"). A pick shows the map in MapActivity; selecting it
 * there returns type "mapPosition" with the POI as "selectLocation". A station without map POIs
 * returns type "null" at once.
 */
public class StationMapActivity extends AppCompatActivity {
    /**
     * Request code for MapActivity; onActivityResult acts only on results that carry it.
     */
    private static final int RESULT_MAP = 301;

    private Toolbar toolbar;
    private RecyclerView recyclerMap;
    private ArrayList<POI> listMap;
    /**
     * Set on each row tap; onActivityResult returns this POI, because MapActivity's result intent
     * is never read.
     */
    private POI selectMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_station_map);

        toolbar = findViewById(R.id.toolbar);
        recyclerMap = findViewById(R.id.recyclerMap);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.strStationMapTitle);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String stationId = getIntent().getStringExtra("id");
        POIHelper poiHelper = new POIHelper(this);
        listMap = poiHelper.SelectPOIMap(stationId);

        if (listMap.size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("type", "null");
            // RESULT_OK with type "null" lets the caller tell "no maps" apart from a cancelled
            // pick.
            setResult(RESULT_OK, intent);
            finish();
            // finish does not stop onCreate, so this return keeps the adapter from being built for
            // an empty list.
            return;
        }

        StationMapAdapter adapter = new StationMapAdapter(this, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                selectMap = listMap.get(position);
                Intent map = new Intent(StationMapActivity.this, MapActivity.class);
                // Only the image name goes to MapActivity; the POI itself stays here in selectMap.
                map.putExtra("map", selectMap.getImgName());
                startActivityForResult(map, RESULT_MAP);
            }
        }, listMap);

        recyclerMap.setLayoutManager(new LinearLayoutManager(this));
        recyclerMap.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed map view leaves this screen open on the list so another map can be
        // picked.
        if (requestCode == RESULT_MAP && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("type", "mapPosition");
            // Putting a POI into an intent extra compiles only if POI is Parcelable or
            // Serializable.
            intent.putExtra("selectLocation", selectMap);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
