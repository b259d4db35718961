/*
 * Lets the user choose a start and an end place and returns them to the calling screen as a
 * navigation result. onCreate reads the places passed in the launching Intent into locationStart,
 * locationEnd and myLocation and fills the two text fields. It then builds a two-page pager
 * holding an in-station and an out-station fragment that share the station id. Focus steers the
 * pager: the start field shows page 0, and the end field asks the in-station fragment to select
 * its exit tab. The public setLocation stores a chosen place into whichever field has focus, and
 * the find button checks both places before setResult and finish.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brivevo.station.R;
import com.brivevo.station.adapter.ViewPagerAdapter;
import com.brivevo.station.fragment.InStationFragment;
import com.brivevo.station.fragment.OutStationFragment;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Location;
import com.brivevo.station.model.POI;
import com.brivevo.station.view.SnackBarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

//currentPosition, inStation, outStation
public class LocationActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Pager page indexes; they match the order in which setViewPager adds the fragments,
     * in-station first.
     */
    private static final int FLAG_STATION_IN = 0;
    private static final int FLAG_STATION_OUT = 1;

    /**
     * Built only from the "myLocation" extra and read only through getMyLocation; it stays null
     * when that extra is absent.
     */
    private Location myLocation;
    /**
     * Set from the Intent in init or later by setLocation; sendPosition refuses to return a result
     * while either one is null.
     */
    private Location locationStart;
    private Location locationEnd;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditText inputStart;
    private EditText inputEnd;
    private FloatingActionButton btnFind;
    /**
     * Created in setViewPager; onFocusChange calls into inStationFragment, so it must exist before
     * the focus listeners are attached.
     */
    InStationFragment inStationFragment;
    OutStationFragment outStationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so rotation does not recreate the activity and
        // rebuild the pager.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_location);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        inputStart = findViewById(R.id.inputStart);
        inputEnd = findViewById(R.id.inputEnd);
        btnFind = findViewById(R.id.btnFind);

        // With the toolbar installed as the action bar, the up arrow reaches onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init runs before the listeners are registered, so its requestFocus calls do not fire
        // onFocusChange. Registered earlier, focusing inputEnd would call selectExitTab while
        // inStationFragment is still null.
        init();
        // This must run after init, because setupWithViewPager builds its tabs from the adapter's
        // page titles, and setViewPager installs that adapter.
        setTabLayout();
        btnFind.setOnClickListener(this);
        inputStart.setOnFocusChangeListener(this);
        inputEnd.setOnFocusChangeListener(this);
        inputStart.setSelected(true);
        inputEnd.setSelected(true);

        TypedValue outValue = new TypedValue();
        getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    }

    @Override
    public void onClick(View v) {
        // The activity is registered as click listener only on btnFind.
        switch (v.getId()) {
            case R.id.btnFind :
                sendPosition();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nothing, menu);
        // The only menu item is shown disabled, so it can never be selected.
        menu.findItem(R.id.item_nothing).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                // The activity finishes without setResult, so the caller receives RESULT_CANCELED
                // and no places.
                finish();
                return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not checked, so a field losing focus runs its branch as well as one gaining
        // it.
        switch (v.getId()) {
            case R.id.inputStart :
                // The second argument makes the pager scroll smoothly to the in-station page.
                viewPager.setCurrentItem(FLAG_STATION_IN,true);
                break;
            case R.id.inputEnd :
                inStationFragment.selectExitTab();
                break;
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    private void init() {
        // If the extra is simply missing, getStringExtra returns null, and that null is what
        // reaches setViewPager and the fragments.
        String id = "";
        try {
            id = getIntent().getStringExtra("id");
            POI startLocation = (POI)getIntent().getSerializableExtra("locationStart");
            POI endLocation = (POI)getIntent().getSerializableExtra("locationEnd");
            POI myLocationPoi = (POI)getIntent().getSerializableExtra("myLocation");
            // When the caller gives no preference, the start field gets focus.
            boolean isStartFocus = getIntent().getBooleanExtra("isStartFocus", true);
            if(isStartFocus) {
                inputStart.requestFocus();
            }else {
                inputEnd.requestFocus();
            }

            if(myLocationPoi != null) {
                // Each place coming from the Intent gets Location id 0, carries the station id,
                // and is forced to indoor.
                myLocation = new Location(0, id, myLocationPoi.getType(), myLocationPoi.getLanguage(),
                        myLocationPoi.getLink(), myLocationPoi.getAround());
                myLocation.setIndoor(true);
            }

            if(startLocation != null) {
                locationStart = new Location(0, id, startLocation.getType(),
                        startLocation.getLanguage(), startLocation.getLink(),
                        startLocation.getAround());
                locationStart.setIndoor(true);
                // The field shows the text that the place's Language picks for the device
                // language, and sendPosition later compares and returns that text.
                inputStart.setText(startLocation.getLanguage().getSystemLanguage(getApplicationContext()));
            }

            if(endLocation != null) {
                locationEnd = new Location(0, id, endLocation.getType(),
                        endLocation.getLanguage(), endLocation.getLink(),
                        endLocation.getAround());
                locationEnd.setIndoor(true);
                inputEnd.setText(endLocation.getLanguage().getSystemLanguage(getApplicationContext()));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }finally {
            Log.d("Station ID", " station id : " + id);
            setViewPager(id);
        }
    }

    private void setViewPager(String id) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // One Bundle instance is handed to both fragments, so both read the same "id".
        Bundle bundle = new Bundle();
        inStationFragment = new InStationFragment();
        outStationFragment = new OutStationFragment();

        bundle.putString("id", id);
        inStationFragment.setArguments(bundle);
        outStationFragment.setArguments(bundle);
        // The order of these calls fixes the page indexes: in-station is 0 (FLAG_STATION_IN) and
        // out-station is 1 (FLAG_STATION_OUT).
        adapter.addFragment(inStationFragment, getString(R.string.strStationIn));
        adapter.addFragment(outStationFragment, getString(R.string.strStationOut));

        viewPager.setAdapter(adapter);
    }

    private void setTabLayout() {
        viewPager.setCurrentItem(FLAG_STATION_IN);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.amber));
        // Unselected tab text is white and the selected tab's text is amber, matching the
        // indicator.
        tabLayout.setTabTextColors(Color.WHITE, getResources().getColor(R.color.amber));
    }

    public void setLocation(Location location, String indoor) {
        // Only the exact string "in" makes the place indoor; "out" or any other value makes it
        // outdoor.
        location.setIndoor(indoor.equals("in"));
        Language language = location.getLanguage();
        String text = language.getSystemLanguage(this);
        // Both focus states are read before focus moves. With start focused, start is filled and
        // focus jumps to the end field, yet the stale isEndFocus (false) keeps this same place out
        // of locationEnd. A second call then fills the end field. When neither field has focus,
        // nothing is stored.
        boolean isStartFocus = inputStart.isFocused();
        boolean isEndFocus = inputEnd.isFocused();

        if(isStartFocus) {
            locationStart = location;
            inputStart.setText(text);
            // Moving focus fires onFocusChange for inputEnd, which makes the in-station fragment
            // select its exit tab.
            inputEnd.requestFocus();
        }

        if(isEndFocus) {
            locationEnd = location;
            inputEnd.setText(text);
        }
    }

    private void sendPosition() {
        // Both fields must be non-empty, each filled by picking a place, and their texts must
        // differ before a result is returned. Two places with the same displayed name count as equal.
        if(inputStart.getText().toString().length() == 0 || inputEnd.getText().toString().length() == 0
                || locationStart == null || locationEnd == null) {
            // The snackbar is anchored to the pager, and the activity stays open so the user can
            // complete the fields.
            new SnackBarView().createSnackBar(this, viewPager, getString(R.string.strInputStation), R.color.colorThird);
        }else {
            if(inputStart.getText().toString().equals(inputEnd.getText().toString())) {
                new SnackBarView().createSnackBar(this, viewPager, getString(R.string.strEqualsStation), R.color.colorThird);
            }else {
                // The caller reads the six values under these keys, and "type" marks the result as
                // a navigation request.
                Intent intent = new Intent();
                String start = inputStart.getText().toString();
                String end = inputEnd.getText().toString();

                intent.putExtra("startName", start);
                intent.putExtra("startIndoor", locationStart.isIndoor());
                intent.putExtra("startType", locationStart.getType());
                intent.putExtra("endName", end);
                intent.putExtra("endIndoor", locationEnd.isIndoor());
                intent.putExtra("endType", locationEnd.getType());
                intent.putExtra("type", "navigation");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
