/*
 * Shows the licence text from its layout under a portrait-locked toolbar whose up arrow closes the
 * screen.
 */
package com.brivevo.station.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivevo.station.R;

/**
 * Open-source licences of the libraries the app uses (text in the layout).
 */
public class LicenseActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_license);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed before getSupportActionBar is used to set its title and
        // back arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.strLicenseTitle);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Returns false for any item other than the up arrow, leaving it unhandled.
        return false;
    }
}
