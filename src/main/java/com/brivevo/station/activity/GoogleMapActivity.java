/*
 * Shows a map centred on one station: the map fragment delivers its GoogleMap asynchronously, and
 * onMapReady then reads the stationId intent extra, loads that station through StationHelper and
 * moves the camera to its latitude and longitude at zoom 18.
 */
package com.brivevo.station.activity;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.brivevo.station.R;
import com.brivevo.station.model.Station;
import com.brivevo.station.sqlite.StationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap googleMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_google_map);

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    private void init(){
        FragmentManager fragmentManager = getFragmentManager();
        MapFragment mapFragment
          = (MapFragment) fragmentManager.findFragmentById(R.id.googleMapView);
        // The camera cannot be set here because the map is not ready yet; all positioning waits
        // for the onMapReady callback.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMapView = googleMap;

        // The activity expects the caller to put the station id under the extra key stationId.
        String stationId = getIntent().getStringExtra("stationId");
        StationHelper stationHelper = new StationHelper(this);
        Station station = stationHelper.selectStation(stationId);

        station.getLanguage().getSystemLanguage(this);

        double latitude = station.getLatitude();
        double longitude = station.getLongitude();

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(18)
                .build();

        // moveCamera jumps straight to the position without animation.
        googleMapView.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }
}
