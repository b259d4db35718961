/*
 * Shows a subway route between the two stations whose ids arrive in the intent extras "startId"
 * and "endId", as a summary with a node list and, on demand, as markers over a station map.
 * onCreate binds the views, loads the stations and the localized map bitmap, then clicks the
 * short-distance tab itself. onClick turns the station ids into path ids and calls searchRoute,
 * which runs getSearchPath on a background thread and passes the result to setRouteSearch on the
 * main thread, keeping it in routeSearch. The floating button switches between the list and the
 * map; the map markers are built from routeSearch by getSearchPathList, getStationList,
 * setNodePointList and addPoint. They are kept in listPoint so onTouchMap can call initPosition on
 * each one when the map is touched.
 */
package com.brivevo.station.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.adapter.SearchPathAdapter;
import com.brivevo.station.http.GetUtils;
import com.brivevo.station.http.HttpGetTask;
import com.brivevo.station.http.JsonParse;
import com.brivevo.station.listener.OnTouchMapListener;
import com.brivevo.station.model.Node;
import com.brivevo.station.model.Path;
import com.brivevo.station.model.SearchPath;
import com.brivevo.station.model.Station;
import com.brivevo.station.model.SubwayPath;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.utils.NetworkUtils;
import com.brivevo.station.view.MapControlView;
import com.brivevo.station.view.MoveImageView;
import com.brivevo.station.view.SnackBarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for both tabs and the floating button, and
 * as the touch listener of the map view.
 */
public class SearchPathActivity extends AppCompatActivity implements View.OnClickListener, OnTouchMapListener {
    private Toolbar toolbar;
    private LinearLayout layoutRoute;
    private ImageView imgStart;
    private ImageView imgEnd;
    private TextView txtStart;
    private TextView txtEnd;
    private LinearLayout layoutShortDistance;
    private LinearLayout layoutMinTransfer;
    private ImageView imgShortDistance;
    private ImageView imgMinTransfer;
    private TextView txtShortDistance;
    private TextView txtMinTransfer;
    private TextView txtTime;
    private TextView txtCountStation;
    private TextView txtTransfer;
    private TextView txtFareCard;
    private TextView txtFareCash;

    /**
     * Route types passed as the last SubwayPath argument; onClick picks one by which tab was
     * pressed.
     */
    private final int TYPE_SHORT_DISTANCE = 1;
    private final int TYPE_MIN_TRANSFER = 2;

    /**
     * Day codes returned by getDayType and sent with each search.
     */
    private final int TYPE_WEEKDAY = 1;
    private final int TYPE_WEEKEND = 2;

    /**
     * The last search result. It is null until the first background search finishes, it is
     * replaced only on the main thread, and the map toggle reads it.
     */
    private SearchPath routeSearch;
    private Station startStation;
    private Station endStation;
    private NestedScrollView layoutScrollView;
    private RecyclerView recyclerSearchPath;
    private RelativeLayout layoutMarker;
    private RelativeLayout layoutStation;
    private MapControlView imgStation;
    private FloatingActionButton btnSearchPath;
    /**
     * Markers currently attached to layoutStation. It is always cleared together with
     * layoutStation.removeAllViews() so the two stay in step.
     */
    private ArrayList<MoveImageView> listPoint;
    /**
     * True while the map view is shown; it starts false, so the first button press opens the map.
     */
    boolean flagMarkerView;

    public SearchPathActivity() {
        listPoint = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search_path);

        toolbar = findViewById(R.id.toolbar);
        layoutRoute = findViewById(R.id.layoutRoute);
        imgStart = findViewById(R.id.imgStart);
        imgEnd = findViewById(R.id.imgEnd);
        txtStart = findViewById(R.id.txtStart);
        txtEnd = findViewById(R.id.txtEnd);
        layoutShortDistance = findViewById(R.id.layoutShortDistance);
        layoutMinTransfer = findViewById(R.id.layoutMinTransfer);
        imgShortDistance = findViewById(R.id.imgShortDistance);
        imgMinTransfer = findViewById(R.id.imgMinTransfer);
        txtShortDistance = findViewById(R.id.txtShortDistance);
        txtMinTransfer = findViewById(R.id.txtMinTransfer);
        txtTime = findViewById(R.id.txtTime);
        txtCountStation = findViewById(R.id.txtCountStation);
        txtTransfer = findViewById(R.id.txtTransfer);
        txtFareCard = findViewById(R.id.txtFareCard);
        txtFareCash = findViewById(R.id.txtFareCash);
        layoutScrollView = findViewById(R.id.layoutScrollView);
        recyclerSearchPath = findViewById(R.id.recyclerSearchPath);
        layoutMarker = findViewById(R.id.layoutMarker);
        layoutStation = findViewById(R.id.layoutStation);
        imgStation = findViewById(R.id.imgStation);
        btnSearchPath = findViewById(R.id.btnSearchPath);

        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run before the first click, because onClick reads startStation and endStation
        // to build the search ids.
        init();
        loadStationImage();

        layoutShortDistance.setOnClickListener(this);
        layoutMinTransfer.setOnClickListener(this);
        btnSearchPath.setOnClickListener(this);
        imgStation.setOnTouchMapListener(this);

        // Runs the first search as if the user had picked the short-distance tab, so the screen
        // opens with that tab highlighted and shows its route once it arrives.
        layoutShortDistance.callOnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu's only item is disabled, so the toolbar shows it but it does nothing.
        getMenuInflater().inflate(R.menu.menu_nothing, menu);
        MenuItem item = menu.findItem(R.id.item_nothing);
        item.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the home arrow is handled; it closes the activity and returns to the previous
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        long currentTime = System.currentTimeMillis();
        // The request time is a fourteen-digit string running from year down to seconds, taken
        // when the click happens.
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = dayTime.format(new Date(currentTime));

        StationHelper stationHelper = new StationHelper(this);

        // Both endpoints are looked up on every click, including the map toggle, and they come
        // from the stations loaded in init.
        int startId = stationHelper.selectPathId(startStation.getId());
        int endId = stationHelper.selectPathId(endStation.getId());

        switch (viewId) {
            case R.id.layoutShortDistance:
                // Gives the pressed tab the highlight colour and the other one the neutral colour
                // before the search starts, so the highlight changes at once even though the
                // result arrives later.
                imgShortDistance.setColorFilter(ContextCompat.getColor(this, R.color.colorThird));
                imgMinTransfer.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey_600));
                txtShortDistance.setTextColor(ContextCompat.getColor(this, R.color.colorThird));
                txtMinTransfer.setTextColor(ContextCompat.getColor(this, R.color.blue_grey_600));

                searchRoute(startId, endId, time, TYPE_SHORT_DISTANCE);
                break;
            case R.id.layoutMinTransfer:
                imgShortDistance.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey_600));
                imgMinTransfer.setColorFilter(ContextCompat.getColor(this, R.color.colorThird));
                txtShortDistance.setTextColor(ContextCompat.getColor(this, R.color.blue_grey_600));
                txtMinTransfer.setTextColor(ContextCompat.getColor(this, R.color.colorThird));

                searchRoute(startId, endId, time, TYPE_MIN_TRANSFER);
                break;
            case R.id.btnSearchPath:
                // Returns to the list view: the markers are dropped, the map is hidden and the
                // button icon goes back to the node icon.
                if (flagMarkerView) {
                    flagMarkerView = false;
                    listPoint.clear();
                    layoutStation.removeAllViews();
                    layoutMarker.setVisibility(View.GONE);
                    layoutScrollView.setVisibility(View.VISIBLE);
                    layoutRoute.setVisibility(View.VISIBLE);
                    btnSearchPath.setImageResource(R.drawable.ic_node);
                } else {
                    flagMarkerView = true;
                    // If no result has arrived yet, the flag still becomes true but no views
                    // change, so the next press runs the list branch above.
                    if(routeSearch != null && routeSearch.getListNode() != null) {
                        ArrayList<String> listStationId = getSearchPathList();

                        listPoint.clear();
                        layoutStation.removeAllViews();
                        layoutMarker.setVisibility(View.VISIBLE);
                        layoutScrollView.setVisibility(View.GONE);
                        layoutRoute.setVisibility(View.GONE);
                        btnSearchPath.setImageResource(R.drawable.ic_list);

                        // An empty station list leaves the map showing with no markers and no
                        // recentering.
                        if (listStationId.size() > 0) {
                            ArrayList<Station> listStation = getStationList(listStationId);
                            // These locals shadow the fields and hold the first and last stops of
                            // the route list, which is what the map is centred on.
                            Station startStation = listStation.get(0);
                            Station endStation = listStation.get(listStation.size() - 1);

                            setBackgroundPosition(startStation.getMapX(), startStation.getMapY(), endStation.getMapX(), endStation.getMapY());
                            setNodePointList(listStation);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onTouchMap() {
        // Each marker recomputes its own position from the shared map matrix after the map moves.
        Iterator<MoveImageView> iterator = listPoint.iterator();

        while (iterator.hasNext()) {
            MoveImageView imageView = iterator.next();
            imageView.initPosition();
        }
    }

    private void init() {
        Intent intent = getIntent();
        // The extras are string station ids, and selectStation loads the full Station for each
        // one.
        String startId = intent.getStringExtra("startId");
        String endId = intent.getStringExtra("endId");

        StationHelper stationHelper = new StationHelper(this);
        startStation = stationHelper.selectStation(startId);
        endStation = stationHelper.selectStation(endId);

        // Names are shown in the language chosen by the station's language data for this context.
        String startName = startStation.getLanguage().getSystemLanguage(this);
        String endName = endStation.getLanguage().getSystemLanguage(this);

        txtStart.setText(startName);
        txtEnd.setText(endName);
    }

    /**
     * Runs getSearchPath off the main thread, then keeps and shows its route on the main thread.
     */
    private void searchRoute(final int startId, final int endId, final String time, final int type) {
        // Every tab press starts a new thread and nothing cancels older ones, so when searches
        // overlap, whichever finishes last sets routeSearch and the display.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getDayType runs here, so the weekday or weekend code matches the moment the
                // search runs.
                final SearchPath found = getSearchPath(startId, endId, getDayType(), time, type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        routeSearch = found;
                        setRouteSearch(routeSearch);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocks the calling thread until the HTTP task finishes, so searchRoute calls it off the main
     * thread. If offline, or the request or parse fails, an empty SearchPath is returned instead
     * of null.
     */
    private SearchPath getSearchPath(int startId, int endId, int day, String time, int type) {
        SearchPath routeSearch = new SearchPath();
        boolean isNetworked = NetworkUtils.isNetworkWorking(this);

        try {
            if (isNetworked) {
                // Only the start and end ids, the day code, the time and the route type vary
                // between calls; the other arguments are the same on every call.
                SubwayPath path = new SubwayPath(1000, startId, endId, day, 100, time, "naver_map", "json", type);
                String url = GetUtils.createSubwayPath(path);

                HttpGetTask httpGetTask = new HttpGetTask(url);
                // get() waits for the task's result; interruption or failure inside the task ends
                // in the catch blocks below.
                String result = httpGetTask.execute().get();

                // A null body keeps the empty SearchPath, which setRouteSearch then turns into the
                // snackbar message.
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);

                    routeSearch = JsonParse.parseRouteSearch(jsonObject, this);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return routeSearch;
    }

    private void setRouteSearch(SearchPath routeSearch) {
        try {
            // The server time is in seconds; integer division rounds down and one minute is added.
            // For "600", 600 / 60 = 10 and 10 + 1 = 11 minutes; for "59", 0 + 1 = 1 minute.
            int time = Integer.parseInt(routeSearch.getTime()) / 60 + 1;

            txtTime.setText(time + getString(R.string.strMinute));
            txtCountStation.setText(Integer.toString(routeSearch.getStopStations()));
            txtTransfer.setText(Integer.toString(routeSearch.getTransfers()));
            txtFareCard.setText(routeSearch.getFareCard() + getString(R.string.strWon));
            txtFareCash.setText(getString(R.string.strCash) + " " + routeSearch.getFareCash() + getString(R.string.strWon));

            // A new adapter and layout manager are set on each result, so switching tabs rebuilds
            // the whole list.
            SearchPathAdapter searchPathAdapter = new SearchPathAdapter(this, routeSearch.getListNode());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerSearchPath.setLayoutManager(layoutManager);
            recyclerSearchPath.setAdapter(searchPathAdapter);

            // The start icon comes from the line of the first path of the first node, and the end
            // icon from the last path of the last node; an empty node or path list throws here.
            Node startNode = routeSearch.getListNode().get(0);
            Node endNode = routeSearch.getListNode().get(routeSearch.getListNode().size() - 1);

            int startResId = Path.getLineImage(startNode.getListPath().get(0).getLine());
            int endResId = Path.getLineImage(endNode.getListPath().get(endNode.getListPath().size() - 1).getLine());

            imgStart.setImageResource(startResId);
            imgEnd.setImageResource(endResId);
        } catch (Exception e) {
            e.printStackTrace();

            new SnackBarView().createSnackBar(this, getWindow().getDecorView().getRootView(), "일부 구간의 운행이 종료되어 도착지까지의 경로를 조회할 수 없습니다.", R.color.white);
        }
    }


    /**
     * Flattens every Path of every node, in order, into one station id each, looked up by path id
     * and name. Repeated stations are kept, so setNodePointList can find transfers as two
     * consecutive entries with the same name.
     */
    private ArrayList<String> getSearchPathList() {
        ArrayList<String> listStationId = new ArrayList<>();
        StationHelper stationHelper = new StationHelper(this);
        ArrayList<Node> listNode = routeSearch.getListNode();

        Iterator<Node> iterator = listNode.iterator();

        while (iterator.hasNext()) {
            Node node = iterator.next();
            ArrayList<Path> listPath = node.getListPath();

            Iterator<Path> pathIterator = listPath.iterator();

            while (pathIterator.hasNext()) {
                Path path = pathIterator.next();
                int pathId = path.getId();
                String name = path.getName();
                String id = stationHelper.selectIdByName(pathId, name);

                listStationId.add(id);
            }
        }

        return listStationId;
    }

    /**
     * Loads one Station per id and keeps the same order, so index 0 is the start and the last
     * index is the end.
     */
    private ArrayList<Station> getStationList(ArrayList<String> listStationId) {
        ArrayList<Station> listStation = new ArrayList<>();
        Iterator<String> iterator = listStationId.iterator();
        StationHelper stationHelper = new StationHelper(this);

        while (iterator.hasNext()) {
            String id = iterator.next();
            Station station = stationHelper.selectStation(id);

            listStation.add(station);
        }

        return listStation;
    }

    private void loadStationImage() {
        Resources resource = getResources();
        // inScaled false decodes the bitmap at its stored pixel size with no density scaling;
        // RGB_565 uses two bytes per pixel instead of four.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
        // The saved "myLanguage" preference wins; without it, the device locale's language code is
        // used. "ko", "zh" and "ja" get their own maps, and any other code gets the English one.
        String myLocale = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());
        int resId;

        switch (myLocale) {
            case "ko":
                resId = R.drawable.bg_station;
                break;
            case "zh":
                resId = R.drawable.bg_station_zh;
                break;
            case "ja":
                resId = R.drawable.bg_station_ja;
                break;
            default:
                resId = R.drawable.bg_station_en;
                break;
        }

        Bitmap result = BitmapFactory.decodeResource(resource, resId, options);

        imgStation.setImageBitmap(result);
    }

    private void setBackgroundPosition(int startX, int startY, int endX, int endY) {
        // Centres the map on the midpoint of the route's end stations; for a start at (100, 200)
        // and an end at (300, 400), the centre is (200, 300).
        int posX = (startX + endX) / 2;
        int posY = (startY + endY) / 2;

        // Uses the view's current laid-out size, which is already known because this only runs
        // from a button press after the screen is shown.
        imgStation.setStationPosition(imgStation.getWidth(), imgStation.getHeight(), posX, posY);
    }


    private void setNodePointList(ArrayList<Station> listStation) {
        int listSize = listStation.size();
        // Markers are placed against the drawable's own pixel size, which matches the unscaled
        // decode in loadStationImage.
        int parentWidth = imgStation.getDrawable().getIntrinsicWidth();
        int parentHeight = imgStation.getDrawable().getIntrinsicHeight();

        for (int i = 0; i < listStation.size(); i++) {
            Station station = listStation.get(i);

            int mapX = station.getMapX();
            int mapY = station.getMapY();
            int resId;

            SharedPreferences pref = getSharedPreferences("Language", MODE_PRIVATE);
            // The language is read the same way as in loadStationImage, so the marker labels match
            // the map image.
            String myLocale = pref.getString("myLanguage", getResources().getConfiguration().locale.getLanguage());

            switch (myLocale) {
                case "ko":
                    if (i == 0) {
                        resId = R.drawable.ic_startmap;
                        // Start and end pins are moved up 15 map units; normal nodes stay on the
                        // station point.
                        mapY -= 15;
                    } else if (i == listSize - 1) {
                        resId = R.drawable.ic_endmap;
                        mapY -= 15;
                    } else {
                        resId = R.drawable.ic_node_normal;
                    }
                    break;
                case "zh":
                    if(i == 0) {
                        resId = R.drawable.ic_startmap_zh;
                        mapY -= 15;
                    } else if(i == listSize - 1) {
                        resId = R.drawable.ic_endmap_zh;
                        mapY -= 15;
                    } else {
                        resId = R.drawable.ic_node_normal;
                    }
                    break;
                case "ja":
                    if(i == 0) {
                        resId = R.drawable.ic_startmap_ja;
                        mapY -= 15;
                    } else if(i == listSize - 1) {
                        resId = R.drawable.ic_endmap_ja;
                        mapY -= 15;
                    } else {
                        resId = R.drawable.ic_node_normal;
                    }
                    break;
                default:
                    if(i == 0) {
                        resId = R.drawable.ic_startmap_en;
                        mapY -= 15;
                    } else if(i == listSize - 1) {
                        resId = R.drawable.ic_endmap_en;
                        mapY -= 15;
                    } else {
                        resId = R.drawable.ic_node_normal;
                    }
                    break;
            }

            // Two consecutive stations with the same name form a transfer; draw one marker for both
            if (i + 1 < listSize && station.getLanguage().getSystemLanguage(this).equals(listStation.get(i + 1).getLanguage().getSystemLanguage(this))) {
                resId = R.drawable.ic_node_transfer;
                // Skips the second station of the pair, so the marker sits at the first one's
                // coordinates. For names A, B, B, C, this gives a start pin at A, one transfer
                // marker at B and an end pin at C. A pair at index 0 keeps the 15-unit shift
                // already applied for the start pin.
                i++;
            }

            addPoint(parentWidth, parentHeight, mapX, mapY, resId);
        }
    }

    /**
     * Each marker fills the marker layer, uses a matrix scale type and shares
     * imgStation.mapMatrix, so it follows the map's pan and zoom from its fixed map coordinates.
     */
    private void addPoint(int parentWidth, int parentHeight, int posX, int posY, int resId) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        MoveImageView imgDonut = new MoveImageView(imgStation.mapMatrix, parentWidth, parentHeight, posX, posY, this);
        imgDonut.setImageBitmap(bitmap);
        imgDonut.setLayoutParams(layoutParams);
        imgDonut.setScaleType(ImageView.ScaleType.MATRIX);

        // The marker is added to both listPoint and layoutStation, so onTouchMap reaches every
        // marker on screen.
        listPoint.add(imgDonut);
        layoutStation.addView(imgDonut);
    }

    private int getDayType() {
        // Saturday and Sunday give the weekend code and the other five days give the weekday code;
        // all seven days are listed, so the starting value is always replaced.
        int dayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int dayType = TYPE_WEEKDAY;

        switch (dayOfTheWeek) {
            case Calendar.SUNDAY:
            case Calendar.SATURDAY:
                dayType = TYPE_WEEKEND;
                break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
                dayType = TYPE_WEEKDAY;
                break;
        }

        return dayType;
    }
}
