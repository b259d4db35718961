/*
 * Shows the station map, lets the user search for stations and pick a start and end station, and
 * downloads 3D station files. onCreate binds the views, decodes the map bitmap for the chosen
 * language, and wires the search box so that each text change refilters searchStationList into
 * filteredList. A picked result or a tapped map point is routed by pathPosition to the station
 * menu dialog, the start slot or the end slot; once both slots hold different stations,
 * SearchPathActivity is opened. Downloads first try an HTTP server through an AsyncTask; when that
 * returns an empty string, they continue through Firebase Storage, reusing the same
 * progressDialog. The download code shares listFileName, flagDownload, listStation and
 * indexStation.
 */
package com.brivevo.station.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.adapter.SearchStationAdapter;
import com.brivevo.station.dialog.StationDialog;
import com.brivevo.station.listener.SearchClickListener;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Station;
import com.brivevo.station.sqlite.CodeHelper;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.utils.FilePath;
import com.brivevo.station.utils.ImageUtils;
import com.brivevo.station.utils.KeyBoard;
import com.brivevo.station.utils.NetworkUtils;
import com.brivevo.station.utils.TextUtils;
import com.brivevo.station.view.DividerItemDecoration;
import com.brivevo.station.view.MapControlView;
import com.brivevo.station.view.SnackBarView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class StationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Set to this activity in onCreate; createStartStation and createEndStation read it to get the
     * localized station name.
     */
    public static Context context;
    /**
     * Set to true just before a download starts. The single-station progress dialog clears it on
     * cancel or dismiss. downloadFile and firebaseNextDownload return at once while it is false,
     * so the batch chain stops once it is cleared.
     */
    private boolean flagDownload;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private SearchView searchStation;
    private MapControlView imgStation;
    private RecyclerView recyclerSearchStation;
    /**
     * Holds every station with its line codes. It is the source for both the text filter and the
     * map hit test, and it is reloaded in onResume and after each finished download so that
     * download and bookmark flags stay current.
     */
    private ArrayList<Station> searchStationList;
    /**
     * The adapter is built on this same list object, so the search listener clears and refills it
     * in place and then notifies the adapter; click positions index into it.
     */
    private ArrayList<Station> filteredList;
    private SearchStationAdapter searchItemAdapter;
    private long backPressedTime;
    private CoordinatorLayout layoutSearchPath;
    private ImageButton btnTransferLocation, btnStartCancel, btnEndCancel;
    private FloatingActionButton btnPathSearchCancel;
    private TextView txtStart, txtEnd;
    private Station startStation, endStation;
    private ProgressDialog progressDialog;
    /**
     * File names read from the current station's FileList.txt; each download step replaces the
     * list.
     */
    private ArrayList<String> listFileName;
    /**
     * Number of files finished for the station firebaseNextDownload is working on; it is reset to
     * 0 for each station.
     */
    private int countDownload = 0;
    /**
     * Queue of stations for a batch download, set by downloadSelectFile.
     */
    private ArrayList<Station> listStation;
    /**
     * Number of batch stations already finished. Both the HTTP task and the Firebase chain advance
     * it, so after a failure the Firebase path resumes at the first unfinished station.
     */
    private int indexStation;
    private StorageReference storageReference;

    /**
     * Milliseconds in which a second back press closes the screen.
     */
    private static final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Request code for BuildStationActivity; onActivityResult uses it to start a batch download.
     */
    private static final int RESULT_BUILD_STATION = 2002;

    /**
     * Decides what a picked search result does: 0 opens the station menu, 1 fills the start slot
     * and 2 fills the end slot. Tapping txtStart or txtEnd sets it, and initSearchPath resets it
     * to 0.
     */
    private int pathPosition = 0;

    public StationActivity() {
        backPressedTime = 0;
    }

    /**
     * Runs after onCreate has bound the views, because it uses drawerLayout, toolbar,
     * searchStation and recyclerSearchStation.
     */
    private void init() {

        storageReference = FirebaseStorage.getInstance().getReference();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Only the opened event is handled; it hides the soft keyboard so it does not stay over
        // the drawer.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                KeyBoard.hideKeyboard(StationActivity.this);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        toggle.syncState();

        // Keeps the search field expanded permanently instead of showing only its icon.
        searchStation.onActionViewExpanded();

        // Loads the stations here because the search listener added later in onCreate filters this
        // list.
        searchStationList = getStationList();
        filteredList = new ArrayList<>();
        // The adapter holds a reference to filteredList, so the clear-and-refill in
        // onQueryTextChange changes the rows it shows.
        searchItemAdapter = new SearchStationAdapter(this, filteredList, new SearchClickListener() {
            @Override
            public void onClick(View view, int position) {
                final Station station = filteredList.get(position);

                // Setting the query fires onQueryTextChange, which makes the result list visible
                // again. The list must therefore be hidden after this call.
                searchStation.setQuery(station.getLanguage().getSystemLanguage(StationActivity.this), true);
                recyclerSearchStation.setVisibility(View.GONE);

                // Centers the map on the station's map coordinates, using the view's current size.
                imgStation.setStationPosition(imgStation.getWidth(), imgStation.getHeight(), station.getMapX(), station.getMapY());

                switch (pathPosition) {
                    case 0:
                        createStationMenuDialog(station);
                        break;
                    case 1:
                        createStartStation(station);
                        break;
                    case 2:
                        createEndStation(station);
                        break;
                }
            }

            @Override
            public void onBookmarkClick(ImageView view, int position) {

                // Flips the flag on the in-memory object and in the database, so the star changes
                // without reloading the list.
                Station station = filteredList.get(position);

                boolean isBookmark = !station.isBookmark();
                station.setBookmark(isBookmark);
                StationHelper stationHelper = new StationHelper(StationActivity.this);
                stationHelper.updateBookmark(station.getId(), isBookmark);

                if (isBookmark)
                    new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strBookmarkAdd), R.color.colorThird);
                else
                    new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strBookmarkCancel), R.color.white);
                filteredList.set(position, station);
                searchItemAdapter.notifyDataSetChanged();
            }
        });

        recyclerSearchStation.setAdapter(searchItemAdapter);
        recyclerSearchStation.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerSearchStation.setItemAnimator(new DefaultItemAnimator());

        recyclerSearchStation.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the map coordinate math assume portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_station);

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        searchStation = findViewById(R.id.searchStation);
        imgStation = findViewById(R.id.imgStation);
        recyclerSearchStation = findViewById(R.id.recyclerSearchStation);
        layoutSearchPath = findViewById(R.id.layoutSearchPath);
        btnTransferLocation = findViewById(R.id.btnTransferLocation);
        txtStart = findViewById(R.id.txtStart);
        txtEnd = findViewById(R.id.txtEnd);
        btnStartCancel = findViewById(R.id.btnStartCancel);
        btnEndCancel = findViewById(R.id.btnEndCancel);
        btnPathSearchCancel = findViewById(R.id.btnPathSearchCancel);

        setSupportActionBar(toolbar);

        context = StationActivity.this;

        // The map bitmap must be set before setBackgroundPosition, which reads the drawable's
        // intrinsic size.
        loadStationImage();

        init();

        // Must run after init, because the listener fills filteredList and notifies
        // searchItemAdapter, which init creates.
        initSearchStation();
        initFirstStart();

        setBackgroundPosition();

        // Keeps the start/end panel drawn above the map view.
        layoutSearchPath.bringToFront();

        // Undoes the focus that onActionViewExpanded gave the search box, so the keyboard does not
        // open on launch.
        searchStation.clearFocus();
        navigationView.setNavigationItemSelectedListener(this);

        btnTransferLocation.setOnClickListener(this);
        btnStartCancel.setOnClickListener(this);
        btnEndCancel.setOnClickListener(this);
        btnPathSearchCancel.setOnClickListener(this);
        txtStart.setOnClickListener(this);
        txtEnd.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other screens can change bookmark and download flags, so the list is reloaded each time
        // this screen returns. The path selection is also cleared, for example after
        // SearchPathActivity closes.
        searchStationList = getStationList();
        initSearchPath();
    }

    /**
     * Each press first closes the drawer, then hides the result list, and only then counts toward
     * exiting.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(navigationView);
        } else if (recyclerSearchStation.getVisibility() == View.VISIBLE) {
            recyclerSearchStation.setVisibility(View.GONE);
        } else {
            long currentTime = System.currentTimeMillis();
            long intervalTime = currentTime - backPressedTime;

            // A second press within 2000 ms exits. For example, a first press at 10000 ms and a
            // second at 11500 ms give 1500, so the screen closes; a second press at 12500 ms gives
            // 2500, which restarts the window and shows the hint again. The 0 lower bound rejects
            // negative gaps if the clock moves back.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                super.onBackPressed();
            } else {
                backPressedTime = currentTime;
                new SnackBarView().createSnackBar(this, drawerLayout, getString(R.string.strExitApp), R.color.white);
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        switch (id) {
            case R.id.nav_bookmark:
                Intent bookmark = new Intent(this, BookmarkActivity.class);
                startActivity(bookmark);
                return false;
            case R.id.nav_build_station:
                Intent buildStation = new Intent(this, BuildStationActivity.class);
                startActivityForResult(buildStation, RESULT_BUILD_STATION);
                return false;
            case R.id.nav_setting:
                Intent setting = new Intent(this, SettingActivity.class);
                startActivity(setting);
                return false;
            default:
                return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case RESULT_BUILD_STATION:
                ArrayList<String> listStationId = data.getStringArrayListExtra("listStationId");
                if (listStationId.size() > 0) {
                    ArrayList<Station> listStation = getStationList(listStationId);

                    flagDownload = true;
                    downloadSelectFile(listStation);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each cancel button empties only its own slot; the other slot and the panel stay as
            // they are.
            case R.id.btnEndCancel:
                txtEnd.setText("");
                endStation = null;
                btnEndCancel.setVisibility(View.GONE);
                break;
            case R.id.btnPathSearchCancel:
                initSearchPath();
                break;
            case R.id.btnStartCancel:
                txtStart.setText("");
                startStation = null;
                btnStartCancel.setVisibility(View.GONE);
                break;
            case R.id.btnTransferLocation:
                changeLocation();
                break;
            // Chooses the end slot as the target of the next picked result, then focuses the
            // search box and forces the keyboard open.
            case R.id.txtEnd:
                pathPosition = 2;
                searchStation.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.txtStart:
                pathPosition = 1;
                searchStation.requestFocus();
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
    }

    /**
     * The flag defaults to true, so the prompt shows on the first launch. It is saved as false
     * before the dialog shows, so the prompt appears only once, whatever button is pressed.
     */
    private void initFirstStart() {
        SharedPreferences prefs = getSharedPreferences("stationPreferences", MODE_PRIVATE);
        boolean isDownload = prefs.getBoolean("isDownload", true);

        if (isDownload) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isDownload", false);
            editor.apply();

            AlertDialog.Builder downloadDlg = new AlertDialog.Builder(this);
            downloadDlg.setIcon(R.mipmap.ic_launcher);
            downloadDlg.setTitle(Html.fromHtml(getResources().getString(R.string.app_name)));
            downloadDlg.setMessage(R.string.strFirstStartComment);

            downloadDlg.setPositiveButton(getString(R.string.strConfirm), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    Intent buildStation = new Intent(StationActivity.this, BuildStationActivity.class);
                    startActivityForResult(buildStation, RESULT_BUILD_STATION);
                }
            });

            downloadDlg.setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            downloadDlg.show();
        }
    }

    /**
     * Empties both slots, hides the panel and returns the search box to opening the station menu.
     */
    private void initSearchPath() {
        startStation = null;
        endStation = null;
        txtStart.setText("");
        txtEnd.setText("");
        btnStartCancel.setVisibility(View.INVISIBLE);
        btnEndCancel.setVisibility(View.INVISIBLE);
        layoutSearchPath.setVisibility(View.GONE);
        pathPosition = 0;
    }

    /**
     * Starting view position from the bitmap's intrinsic size. For example, a 2350 x 2900 image
     * gives (1000, 1000).
     */
    private void setBackgroundPosition() {
        int width = (int) (imgStation.getDrawable().getIntrinsicWidth() / 2.35f);
        int height = (int) (imgStation.getDrawable().getIntrinsicHeight() / 2.9f);

        imgStation.initPosition(width, height);
    }

    /**
     * Swaps both the Station objects and the labels. Each cancel button is shown only when its
     * label is not empty after the swap.
     */
    private void changeLocation() {
        String start = txtStart.getText().toString();
        String end = txtEnd.getText().toString();

        Station temp = startStation;
        startStation = endStation;
        endStation = temp;

        txtStart.setText(end);
        txtEnd.setText(start);

        btnStartCancel.setVisibility(txtStart.getText().toString().equals("") ? View.GONE : View.VISIBLE);
        btnEndCancel.setVisibility(txtEnd.getText().toString().equals("") ? View.GONE : View.VISIBLE);
    }

    private void initSearchStation() {
        //검색 text 변화를 감지
        searchStation.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Empty text hides the list and skips filtering, so clearing the box restores the
                // full map.
                if (s.length() == 0) {
                    recyclerSearchStation.setVisibility(View.GONE);
                    return false;
                } else
                    recyclerSearchStation.setVisibility(View.VISIBLE);

                // A station matches when TextUtils.isHangulInitialSound accepts the query for the
                // localized name, or when the lowercased name contains the lowercased query.
                String searchText = s.toLowerCase();
                filteredList.clear();

                for (Station searchStation : searchStationList) {
                    Language language = searchStation.getLanguage();
                    String stationName = language.getSystemLanguage(StationActivity.this);
                    boolean isSound = TextUtils.isHangulInitialSound(stationName, searchText);
                    if (isSound || stationName.toLowerCase().contains(searchText)) {
                        filteredList.add(searchStation);
                    }
                }

                recyclerSearchStation.setLayoutManager(new LinearLayoutManager(StationActivity.this.getParent()));
                recyclerSearchStation.setAdapter(searchItemAdapter);
                searchItemAdapter.notifyDataSetChanged();

                return true;
            }
        });

        //X 버튼 이벤트 구현
        ImageView btnClose = searchStation.findViewById(androidx.appcompat.R.id.search_close_btn);
        // The close button hides the keyboard and clears the query; clearing goes through
        // onQueryTextChange, which hides the result list.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoard.hideKeyboard(StationActivity.this);
                searchStation.setQuery("", true);
            }
        });
    }

    /**
     * Picks the map image from the language saved under "myLanguage", falling back to the device
     * locale. Korean, Chinese and Japanese have their own image; every other language gets the
     * English one.
     */
    private void loadStationImage() {
        Resources resource = getResources();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // No density scaling, so the bitmap keeps its native pixel size, which the map coordinates
        // rely on. RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
        String myLocale = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());

        int mapImage;
        switch (myLocale) {
            case "ko":
                mapImage = R.drawable.bg_station;
                break;
            case "zh":
                mapImage = R.drawable.bg_station_zh;
                break;
            case "ja":
                mapImage = R.drawable.bg_station_ja;
                break;
            default:
                mapImage = R.drawable.bg_station_en;
                break;
        }

        Bitmap result = BitmapFactory.decodeResource(resource, mapImage, options);

        imgStation.setImageBitmap(result);
    }

    /**
     * Reached from a search result and from a map tap in getStationPosition. It centers the map,
     * shows the name and hides the list and keyboard before opening the menu.
     */
    public void createStationMenuDialog(final Station station) {
        imgStation.setStationPosition(imgStation.getWidth(), imgStation.getHeight(), station.getMapX(), station.getMapY());
        searchStation.setQuery(station.getLanguage().getSystemLanguage(this), true);
        recyclerSearchStation.setVisibility(View.GONE);
        KeyBoard.hideKeyboard(this);

        StationDialog dialog = new StationDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout3D:
                        createThreeDimension(station);
                        break;
                    case R.id.layoutTime:
                        createTimeTable(station);
                        break;
                    case R.id.layoutStart:
                        createStartStation(station);
                        break;
                    case R.id.layoutEnd:
                        createEndStation(station);
                        break;
                }
            }
        }, station, drawerLayout);
        // No dimming and a transparent background keep the map visible behind the menu.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Clears focus on dismiss so the keyboard does not come back over the map.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                searchStation.clearFocus();
            }
        });
    }

    /**
     * Three cases: a 3D station already downloaded opens the viewer, a 3D station not yet
     * downloaded asks to download it, and any other station only shows a snackbar.
     */
    private void createThreeDimension(Station station) {
        if (station.isThreeDimension() && station.isDownload()) {
            Intent intent = new Intent(StationActivity.this, ThreeDimensionActivity.class);
            intent.putExtra("id", station.getId());
            startActivity(intent);
        } else if (station.isThreeDimension() && !station.isDownload()) {
            AlertDialog.Builder downloadDlg = new AlertDialog.Builder(this);
            downloadDlg.setIcon(R.mipmap.ic_launcher);
            downloadDlg.setTitle(Html.fromHtml("<font color='black'>" + getResources().getString(R.string.app_name) + "</font>"));

            String download;

            SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
            String myLocale = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());
            // Korean, Chinese and Japanese put the name before the message, while other languages
            // replace "XX" inside it. The size is formatted to two decimals, for example 12.345
            // becomes "12.35MB".
            switch (myLocale) {
                case "ko":
                case "zh":
                case "ja":
                    download = station.getLanguage().getSystemLanguage(StationActivity.this) + getString(R.string.strDownloadStationComment)
                            + "\n" + getString(R.string.strCapacityDownload) + String.format("%.2f", station.getData()) + "MB";
                    break;
                default:
                    download = getString(R.string.strDownloadStationComment).replace("XX", station.getLanguage().getSystemLanguage(StationActivity.this))
                            + "\n" + getString(R.string.strCapacityDownload) + String.format("%.2f", station.getData()) + "MB";
                    break;
            }
            downloadDlg.setMessage(download);

            downloadDlg.setPositiveButton(getString(R.string.strConfirm), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    // The download starts only with a connection. flagDownload must be set first,
                    // because downloadFile returns at once while it is false.
                    if (NetworkUtils.getConnectivityStatus(StationActivity.this) != NetworkUtils.TYPE_NOT_CONNECTED) {
                        flagDownload = true;
                        downloadFile(station);
                    } else {
                        new SnackBarView().createSnackBar(StationActivity.this, StationActivity.this.getWindow().getDecorView().getRootView(), getString(R.string.strNetworkCheck), R.color.white);
                    }
                }
            });

            downloadDlg.setNegativeButton(getString(R.string.strCancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            downloadDlg.show();
        } else {
            new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strStationBuilding), R.color.white);
        }
    }

    /**
     * Passes the station id and its localized name to the timetable screen.
     */
    private void createTimeTable(Station station) {
        Intent intent = new Intent(StationActivity.this, TimeTableActivity.class);
        intent.putExtra("id", station.getId());
        intent.putExtra("name", station.getLanguage().getSystemLanguage(StationActivity.this));
        startActivity(intent);
    }

    /**
     * Fills the start slot. If the end slot holds the same object, the end slot is cleared so the
     * two can never match. The path search opens only when both slots are filled, different and
     * the network works.
     */
    private void createStartStation(Station station) {
        searchStation.setQuery("", true);
        layoutSearchPath.setVisibility(View.VISIBLE);
        btnStartCancel.setVisibility(View.VISIBLE);
        startStation = station;
        txtStart.setText(station.getLanguage().getSystemLanguage(context));
        if (startStation == endStation) {
            endStation = null;
            txtEnd.setText("");
        }

        if (startStation != null && endStation != null && startStation != endStation) {
            boolean isNetworking = NetworkUtils.isNetworkWorking(StationActivity.this);
            if (isNetworking) {
                Intent intent = new Intent(StationActivity.this, SearchPathActivity.class);
                intent.putExtra("startId", startStation.getId());
                intent.putExtra("endId", endStation.getId());
                startActivity(intent);
            } else {
                new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strNetworkCheck), R.color.white);
            }
        }
    }

    /**
     * Mirror of createStartStation for the end slot; a matching start slot is cleared instead.
     */
    private void createEndStation(Station station) {
        searchStation.setQuery("", true);
        layoutSearchPath.setVisibility(View.VISIBLE);
        btnEndCancel.setVisibility(View.VISIBLE);
        endStation = station;
        txtEnd.setText(station.getLanguage().getSystemLanguage(context));

        if (startStation == endStation) {
            startStation = null;
            txtStart.setText("");
        }

        if (startStation != null && endStation != null && startStation != endStation) {
            boolean isNetworking = NetworkUtils.isNetworkWorking(StationActivity.this);
            if (isNetworking) {
                Intent intent = new Intent(StationActivity.this, SearchPathActivity.class);
                intent.putExtra("startId", startStation.getId());
                intent.putExtra("endId", endStation.getId());
                startActivity(intent);
            } else {
                new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strNetworkCheck), R.color.white);
            }
        }
    }

    /**
     * Flips the bookmark flag on the object and saves it to the database.
     */
    public void updateBookmark(Station station) {
        boolean isBookmark = !station.isBookmark();
        station.setBookmark(isBookmark);
        StationHelper stationHelper = new StationHelper(this);
        stationHelper.updateBookmark(station.getId(), isBookmark);
    }

    /**
     * Single-station download over HTTP. The progress dialog is built before the task runs, and
     * cancelling or dismissing it clears flagDownload. An empty result hands the same station and
     * the same dialog to firebaseDownload.
     */
    class DownloadFileFromURL extends AsyncTask<Station, String, String> {
        private Station selectStation;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StationActivity.this);
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage(getString(R.string.strDownload3DComment));
            progressDialog.setIndeterminate(false);
            // The maximum stays 0 until the file list is known in doInBackground.
            progressDialog.setMax(0);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    flagDownload = false;
                }
            });
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    flagDownload = false;
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Station... station) {
            // Kept so that onPostExecute can retry this station through Firebase.
            selectStation = station[0];
            // The folder name is the English name with spaces, dots and apostrophes removed, for
            // example "St. John's Park" becomes "StJohnsPark".
            String stationName = station[0].getLanguage().getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");

            File file = new File(getExternalFilesDir(null) + "/station/" + stationName);
            if (!file.exists()) {
                file.mkdirs();
            }

            int count;
            byte[] data = new byte[1024];
            int i = 0;
            try {
                String directoryPath = getExternalFilesDir(null) + "/station/" + stationName + "/";

                listFileName = getServerFileName("http://station-files.example:8080/3dstation/station/" + stationName + "/FileList.txt", directoryPath + "FileList.txt");

                // An empty list means the list file could not be fetched; the empty string sends
                // the work to the Firebase fallback.
                if (listFileName.size() == 0)
                    return "";

                progressDialog.setMax(listFileName.size());

                for (int j = 0; j < listFileName.size(); j++) {
                    URL url = new URL("http://station-files.example:8080/3dstation/station/" + stationName);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setUseCaches(false);
                    connection.connect();
                    // Each file first probes the station's base URL. Any non-OK status ends the
                    // task with the empty string, and so with the fallback.
                    int responseCode = connection.getResponseCode();
                    connection.disconnect();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // A name that resolves outside the station folder throws here; the catch
                        // below turns that into the fallback as well.
                        file = getStationFile(directoryPath, listFileName.get(j));
                        try (InputStream input = new URL(url.toString() + "/" + listFileName.get(j)).openStream();
                             FileOutputStream output = new FileOutputStream(file)) {
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                        }
                        publishProgress(String.valueOf(++i));
                    } else {
                        return "";
                    }
                }

                // The station is marked downloaded only after every file has been written.
                updateDownloadDB(station[0].getId());
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return "";
            }

            // Reloads the list so that later taps see the station as downloaded.
            searchStationList = getStationList();
            return station[0].getId();
        }

        /**
         * Runs on the UI thread and shows the count of finished files.
         */
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String station_id) {
            // An empty string means any failure above, so the same station is retried from
            // Firebase Storage.
            if (station_id.equals("")) {
                firebaseDownload(selectStation);
            } else {
                progressDialog.dismiss();

                Intent intent = new Intent(StationActivity.this, ThreeDimensionActivity.class);
                intent.putExtra("id", station_id);
                startActivity(intent);
            }
        }
    }

    /**
     * Firebase fallback for one station. It fetches FileList.txt, reads one name per line, then
     * starts all file downloads at once. The dialog's progress value counts finished files, and
     * when it reaches the list size the station is marked downloaded and the viewer opens. Any
     * failure cancels the dialog.
     */
    private void firebaseDownload(final Station station) {
        final String stationName = station.getLanguage().getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");
        final File fileListFile = new File(FilePath.FILE_STATION + "/" + stationName + "/" + "FileList.txt");
        listFileName = new ArrayList<>();
        // Reset because the HTTP attempt may already have moved the progress.
        progressDialog.setProgress(0);
        StorageReference fileListRef = storageReference.child("Station/" + stationName + "/FileList.txt");
        fileListRef.getFile(fileListFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        String sCurrentLine;

                        try {
                            BufferedReader bufferedReader = new BufferedReader(new FileReader(fileListFile));

                            while ((sCurrentLine = bufferedReader.readLine()) != null) {
                                listFileName.add(sCurrentLine);
                            }

                            bufferedReader.close();

                            progressDialog.setMax(listFileName.size());

                            for (String fileName : listFileName) {
                                final File localFile = getStationFile(getExternalFilesDir(null) + "/station/" + stationName, fileName);
                                StorageReference storageRef = storageReference.child("Station/" + stationName + "/" + fileName);
                                storageRef.getFile(localFile)
                                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                                // Firebase success listeners run on the main thread,
                                                // so these increments do not overlap. With 5 files,
                                                // the fifth success makes the count 5, which equals
                                                // the size and finishes the download.
                                                int count = progressDialog.getProgress() + 1;
                                                progressDialog.setProgress(count);
                                                if (count == listFileName.size()) {
                                                    updateDownloadDB(station.getId());
                                                    searchStationList = getStationList();

                                                    // A zero delay queues the dismiss and the viewer
                                                    // start to run after this callback returns.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();
                                                            Intent intent = new Intent(StationActivity.this, ThreeDimensionActivity.class);
                                                            intent.putExtra("id", station.getId());
                                                            startActivity(intent);
                                                        }
                                                    }, 0);
                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        failDownload();
                                    }
                                });
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            failDownload();
                        } catch (IOException e) {
                            e.printStackTrace();
                            failDownload();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                failDownload();
            }
        });
    }

    /**
     * Batch fallback: downloads the station at indexStation, then calls itself with the next one,
     * so stations run one after another while each station's files download in parallel. It stops
     * as soon as flagDownload is false.
     */
    private void firebaseNextDownload(final Station station) {

        if (!flagDownload)
            return;

        final String stationName = station.getLanguage().getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");

        File file = new File(getExternalFilesDir(null) + "/station/" + stationName);
        if (!file.exists()) {
            file.mkdirs();
        }

        listFileName = new ArrayList<>();

        final File fileListFile = new File(FilePath.FILE_STATION + "/" + stationName + "/" + "FileList.txt");
        StorageReference fileListRef = storageReference.child("Station/" + stationName + "/FileList.txt");
        fileListRef.getFile(fileListFile)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        String sCurrentLine;

                        try {
                            BufferedReader bufferedReader = new BufferedReader(new FileReader(fileListFile));

                            while ((sCurrentLine = bufferedReader.readLine()) != null) {
                                listFileName.add(sCurrentLine);
                            }

                            bufferedReader.close();

                            final int listMax = listFileName.size();
                            // Reset for each station, because the count is compared with this
                            // station's file total.
                            countDownload = 0;
                            for (String fileName : listFileName) {
                                final File localFile = getStationFile(getExternalFilesDir(null) + "/station/" + stationName, fileName);
                                StorageReference storageRef = storageReference.child("Station/" + stationName + "/" + fileName);
                                storageRef.getFile(localFile)
                                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                                countDownload++;
                                                // The station is counted as done only when its last
                                                // file arrives. Then indexStation and the dialog
                                                // advance, and either the whole batch ends with a
                                                // success snackbar or the next station starts.
                                                if (countDownload == listMax) {
                                                    updateDownloadDB(station.getId());
                                                    searchStationList = getStationList();

                                                    progressDialog.setProgress(++indexStation);
                                                    if (indexStation == listStation.size()) {
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressDialog.cancel();
                                                            }
                                                        }, 0);
                                                        new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strSuccessDownload), R.color.white);
                                                    } else {
                                                        firebaseNextDownload(listStation.get(indexStation));
                                                    }
                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        failDownload();
                                    }
                                });
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            failDownload();
                        } catch (IOException e) {
                            e.printStackTrace();
                            failDownload();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                failDownload();
            }
        });
    }

    /**
     * Builds the target file and compares canonical paths, which resolve ".." and links. For
     * example, folder /x/station/A with name "../B/f" resolves to /x/station/B/f, which does not
     * start with "/x/station/A/", so an IOException is thrown.
     */
    private File getStationFile(String directoryPath, String fileName) throws IOException {
        File directory = new File(directoryPath);
        File file = new File(directory, fileName);
        if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    // 다운로드 실패: 진행 창을 닫고 알림
    private void failDownload() {
        progressDialog.cancel();
        new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strFailDownload), R.color.white);
    }

    /**
     * Sets the station's downloaded flag in the database.
     */
    private void updateDownloadDB(String stationID) {
        StationHelper stationHelper = new StationHelper(this);
        stationHelper.updateDownload(stationID, true);
    }

    /**
     * Returns if flagDownload is false, creates the station folder and starts the HTTP task for
     * this one station.
     */
    private void downloadFile(final Station station) {

        if (!flagDownload)
            return;

        String stationName = station.getLanguage().getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");

        File file = new File(getExternalFilesDir(null) + "/station/" + stationName);
        if (!file.exists()) {
            file.mkdirs();
        }

        listFileName = new ArrayList<>();
        new DownloadFileFromURL().execute(station);
    }

    /**
     * The queue and index must be set before execute, because onPreExecute reads
     * listStation.size() for the dialog maximum.
     */
    private void downloadSelectFile(ArrayList<Station> selectStation) {
        listStation = selectStation;
        indexStation = 0;
        new SelectDownloadFileFromURL().execute();
    }

    /**
     * Loads every station and attaches the list that CodeHelper.selectLineList returns for its id.
     */
    private ArrayList<Station> getStationList() {
        StationHelper stationHelper = new StationHelper(this);
        ArrayList<Station> listStation = stationHelper.selectStationList();

        CodeHelper codeHelper = new CodeHelper();
        int i = 0;
        for (Station station : listStation) {
            String stationId = station.getId();
            ArrayList<String> listLine = codeHelper.selectLineList(stationId);
            station.setLine(listLine);
            listStation.set(i, station);
            i++;
        }
        return listStation;
    }

    /**
     * Looks up each id in order, so duplicate ids give duplicate entries.
     */
    private ArrayList<Station> getStationList(ArrayList<String> listStationId) {
        ArrayList<Station> listStation = new ArrayList<>();
        StationHelper stationHelper = new StationHelper(this);
        for (String id : listStationId) {
            Station station = stationHelper.selectStation(id);
            listStation.add(station);
        }
        return listStation;
    }

    /**
     * Downloads the list file to path, then reads it back one name per line. A non-OK response or
     * an early error leaves the list empty, and the callers treat an empty list as the signal to
     * fall back to Firebase.
     */
    private ArrayList<String> getServerFileName(String link, String path) {
        ArrayList<String> fileName = new ArrayList<>();
        try {
            URL serverURL = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false);
            connection.connect();
            int count;
            byte[] data = new byte[1024];
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File file = new File(path);
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(file)) {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                }

                String sCurrentLine;
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path))) {
                    while ((sCurrentLine = bufferedReader.readLine()) != null) {
                        fileName.add(sCurrentLine);
                    }
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Batch download over HTTP. The dialog cannot be cancelled by the user, and its maximum is the
     * number of stations.
     */
    class SelectDownloadFileFromURL extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StationActivity.this);
            progressDialog.setTitle(Html.fromHtml(getResources().getString(R.string.app_name)));
            progressDialog.setMessage(getString(R.string.strDownload3DComment));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(listStation.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            int count;
            progressDialog.setMax(listStation.size());

            // Creates every station folder before any download starts.
            for (int i = 0; i < listStation.size(); i++) {
                final String stationName = listStation.get(i).getLanguage().getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");
                File file = new File(getExternalFilesDir(null) + "/station/" + stationName);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            byte[] data = new byte[1024];
            try {
                for (int i = 0; i < listStation.size(); i++) {
                    final String stationName = listStation.get(i).getLanguage().getEnglish().replaceAll(" ", "").replaceAll("[.]", "").replaceAll("[']", "");
                    String directoryPath = getExternalFilesDir(null) + "/station/" + stationName + "/";

                    listFileName = getServerFileName("http://station-files.example:8080/3dstation/station/" + stationName + "/FileList.txt", directoryPath + "FileList.txt");

                    // The empty string stops the whole batch at the current station; onPostExecute
                    // then continues from indexStation through Firebase.
                    if (listFileName.size() == 0)
                        return "";

                    for (int j = 0; j < listFileName.size(); j++) {
                        URL url = new URL("http://station-files.example:8080/3dstation/station/" + stationName);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setUseCaches(false);
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        connection.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            File file = getStationFile(getExternalFilesDir(null) + "/station/" + stationName, listFileName.get(j));
                            try (InputStream input = new URL(url.toString() + "/" + listFileName.get(j)).openStream();
                                 FileOutputStream output = new FileOutputStream(file)) {
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                                output.flush();
                            }
                        } else {
                            return "";
                        }
                    }
                    // Advances the shared indexStation only after all of this station's files are
                    // written. For example, with 3 stations and a failure during the second,
                    // indexStation stays 1, and the Firebase chain restarts at the second station.
                    publishProgress(String.valueOf(++indexStation));
                    updateDownloadDB(listStation.get(i).getId());
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return "";
            }

            searchStationList = getStationList();
            // Any non-empty value tells onPostExecute that every station succeeded.
            return "___";
        }

        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure, the Firebase chain resumes at the first station not yet finished,
            // reusing the open dialog.
            if (result.equals("")) {
                firebaseNextDownload(listStation.get(indexStation));
            } else {
                progressDialog.dismiss();
                new SnackBarView().createSnackBar(StationActivity.this, drawerLayout, getString(R.string.strSuccessDownload), R.color.white);
            }
        }
    }

    /**
     * Hit test for a map tap. Each station's map point is converted with ImageUtils.getDp, mapped
     * through the current view matrix, and checked against a square of 20 dp times scale on each
     * side. The first station in list order that contains the tap opens its menu and returns its
     * map coordinates; with no hit, the result stays {0, 0}.
     */
    public int[] getStationPosition(float inputX, float inputY, Matrix currentMatrix, float scale) {
        int[] position = new int[2];

        float[] pts = new float[2];
        float[] stationPoint = new float[2];

        for (Station station : searchStationList) {
            stationPoint[0] = ImageUtils.getDp(this, station.getMapX());
            stationPoint[1] = ImageUtils.getDp(this, station.getMapY());
            currentMatrix.mapPoints(pts, stationPoint);

            if (inputX > pts[0] - ImageUtils.getDp(this, 20f * scale) && inputX < pts[0] + ImageUtils.getDp(this, 20f * scale) &&
                    inputY > pts[1] - ImageUtils.getDp(this, 20f * scale) && inputY < pts[1] + ImageUtils.getDp(this, 20f * scale)) {
                createStationMenuDialog(station);
                position[0] = station.getMapX();
                position[1] = station.getMapY();
                break;
            }
        }
        return position;
    }
}
