/*
 * Hosts the 3D station map and drives route finding on it. onCreate loads the station named by the
 * "id" extra, hands its POIs to the map view and wires the menu shortcuts, buttons and seek bar. A
 * start and destination are chosen in LocationActivity or StationMapActivity and come back through
 * onActivityResult. initNavigationView or safeNavigationView then asks the map view for a path,
 * fills the distance, time and calorie text and starts the path preview timer. The play button
 * swaps that preview for the view-animation timer; the map view reports progress through the
 * listener set in initSeekBar, and the seek bar listener moves the camera, sums the distance
 * walked and shows the next turn hint. poiStart, poiEnd, poiMyLocation, isNavigation and
 * isMyLocation are shared by all handlers, and resetView and the menuInit branch of onClick return
 * them and the panels to the idle layout.
 */
package com.brivevo.station.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brivevo.station.R;
import com.brivevo.station.adapter.NavigationAdapter;
import com.brivevo.station.dialog.HelpDialog;
import com.brivevo.station.dialog.SafeDialog;
import com.brivevo.station.gis.Animation;
import com.brivevo.station.gis.GisView;
import com.brivevo.station.listener.AnimationProgressListener;
import com.brivevo.station.model.Language;
import com.brivevo.station.model.Navigation;
import com.brivevo.station.model.POI;
import com.brivevo.station.model.Station;
import com.brivevo.station.sqlite.GroundHelper;
import com.brivevo.station.sqlite.POIHelper;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.utils.DeviceSize;
import com.brivevo.station.view.SnackBarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 3차원 지도
 */

@SuppressLint("RestrictedApi")
public class ThreeDimensionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference to the running instance, assigned in onCreate; the seek bar listener and
     * the two navigationAnimation methods load their images through it instead of through the
     * enclosing this.
     */
    public static Context context3d;
    /**
     * Request code for LocationActivity; its result is handled in the RESULT_POSITION branch of
     * onActivityResult with type "navigation" or "hitPoint".
     */
    private static final int RESULT_POSITION = 201;
    /**
     * Request code for StationMapActivity, opened by the current-location shortcut; its result
     * carries type "mapPosition" or "null".
     */
    private static final int RESULT_LOCATION = 202;
    private GisView glSurfaceView;                      // 3차원 지도 뷰
    private Toolbar toolbar;                            // 툴바
    private LinearLayout menuInit;                      // 초기화 단축버튼
    private LinearLayout menuMap;                       // 전체 지도 버튼
    private LinearLayout menuLocation;                  // 현위치 버튼
    private LinearLayout menuTimetable;                 // 시간표 버튼
    private LinearLayout menuHelp;                      // 도움말 버튼
    private LinearLayout menuSafe;                      // 안전경로 버튼
    private LinearLayout layoutMenu;                    // 메뉴 출력 레이아웃
    private LinearLayout layoutStop;                    // 메인 메뉴 레이아웃
    private LinearLayout layoutPoint;                   // 출발지, 목적지 선택 레이아웃
    private LinearLayout layoutInfoNavi;                // 길찾기 정보 레이아웃
    private RelativeLayout layoutNavigation;            // 길찾기 애니메이션 이동 레이아웃
    private RelativeLayout layoutNavigationInfo;        // 길찾기 정보 레이아웃
    /**
     * Popup shown beside the GIF while a route plays; it is looked up in initNavigationInfo rather
     * than in onCreate's lookup block, so onClick and resetView rely on that method having run.
     */
    private RelativeLayout layoutNavigationPopUp;
    private ImageView naviAnimationView;                // 길찾기 애니메이션 화면 (GIF)
    /**
     * Icon of the current-location shortcut, switched between ic_search_location when no location
     * is set and ic_set_location when one is.
     */
    private ImageView imageLocation;
    private TextView txtTitle;                          // 역사 이름
    private TextView txtStart;                          // 출발지
    private TextView txtEnd;                            // 목적지
    private TextView txtNaviLen;                        // 거리
    private TextView txtNaviTime;                       // 시간
    private TextView txtNaviCal;                        // 칼로리
    private SeekBar seekBar;                            // 길찾기 시간 조절바
    private FloatingActionButton btnFind;               // 장소 찾기 버튼
    private FloatingActionButton btnPlay;               // 길찾기 시작, 재생, 일시 정지 버튼
    private FloatingActionButton btnInit;               // 길찾기 초기화 버튼

    private String stationId;                           // 역사 ID
    private Station station;                            // 역사 정보
    private ArrayList<POI> listPOI;                     // 역사 POI 정보
    private POI poiStart;                               // 출발지 POI 정보
    private POI poiEnd;                                 // 목적지 POI 정보
    /**
     * Location picked on the station map; resetView copies it into poiStart, so it survives route
     * resets until menuInit or the location toggle clears it.
     */
    private POI poiMyLocation;
    private NavigationAdapter navigationAdapter;        // 길찾기 안내 어댑터
    private RecyclerView listNavigationInfo;            // 길찾기 안내 리스트 뷰
    private ArrayList<Navigation> navigationArrayList;  // 길찾기 안내 리스트
    private ImageView imageNavigationInfo;              // 길찾기 이미지
    private TextView txtNavigationInfo;                 // 길찾기 길안내
    private TextView txtTotalDistance;                  // 길찾기 이동 거리
    private View sliderView;                            // 길찾기 상세 내역 UI
    // 길찾기 안내 레이아웃 위로 슬라이드
    private SlideUp slideUp;

    /**
     * Becomes false as soon as the menu starts to open, but becomes true again only when the hide
     * animation ends.
     */
    private boolean isHiddenMenu = true;                // 메뉴 상태 (default : hide)
    /**
     * True while a route is playing; the seek bar's end-of-route handler checks it after a
     * one-second delay to decide whether to loop.
     */
    private boolean isNavigation = false;               // 애니메이션 상태 (default : stop)
    /**
     * True once setStartText has stored a current location. It decides the picker's initial focus
     * in btnFind and lets the safe-route dialog proceed with no item chosen.
     */
    private boolean isMyLocation = false;
    /**
     * Set when the picker returned POIs to mark rather than a route; while it is true, back
     * reopens the picker instead of closing the screen.
     */
    private boolean isHitpoint = false;
    /**
     * Indoor flags of the last route result; when one is false, initNavigationView swaps that name
     * for the exit name from GroundHelper.
     */
    boolean startIndoor, endIndoor;

    /**
     * Glide target wrapping naviAnimationView. Loading into it plays the animated GIF, while
     * loading asBitmap straight into the view shows a still frame.
     */
    private GlideDrawableImageViewTarget imageViewTarget;
    private MenuItem itemMore;
    /**
     * Five slots, one per safety item, each holding "" or that item's tag; null until createSafe
     * first runs.
     */
    ArrayList<String> selectedSafe;

    /**
     * 뒤로가기 버튼
     *
     * @param keyCode 현재 버튼 코드
     * @param event   이벤트 객체
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: the slide-up panel, then safe search, then a route in
        // playback (btnInit visible), then the open route panel or hit points, which reopen the
        // picker. Each of these consumes the key; otherwise the screen closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (slideUp.isVisible()) {
                slideUp.hide();
                return true;
            } else if (glSurfaceView.isSafeSearch) {
                glSurfaceView.isSafeSearch = false;
                resetView();
                return true;
            } else if (btnInit.getVisibility() == View.VISIBLE) {
                // Reuses the route reset handler, so back behaves exactly like the reset button.
                btnInit.callOnClick();
                return true;
            } else if (layoutPoint.getVisibility() != View.GONE || layoutNavigation.getVisibility() != View.GONE || isHitpoint) {
                isHitpoint = false;
                initView(true);
                return true;
            }


        }
        // Any other key, or back with none of the states above, falls through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * init runs before the listeners are wired so the station and its POIs are already in the map
     * view; initNavigationInfo must also run before any click, because it looks up
     * layoutNavigationPopUp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_three_dimension);
        context3d = ThreeDimensionActivity.this;

        glSurfaceView = findViewById(R.id.gisView);
        toolbar = findViewById(R.id.toolbar);
        layoutMenu = findViewById(R.id.layoutMenu);
        menuInit = findViewById(R.id.menuInit);
        menuMap = findViewById(R.id.menuMap);
        menuLocation = findViewById(R.id.menuLocation);
        menuTimetable = findViewById(R.id.menuTimetable);
        menuHelp = findViewById(R.id.menuHelp);
        menuSafe = findViewById(R.id.menuSafe);
        layoutStop = findViewById(R.id.layoutStop);
        layoutNavigation = findViewById(R.id.layoutNavigation);
        layoutNavigationInfo = findViewById(R.id.layoutNavigationInfo);
        layoutPoint = findViewById(R.id.layoutPoint);
        layoutInfoNavi = findViewById(R.id.layoutInfoNavi);
        txtTitle = findViewById(R.id.txtTitle);
        txtStart = findViewById(R.id.txtStart);
        txtEnd = findViewById(R.id.txtEnd);
        txtNaviLen = findViewById(R.id.txtNaviLen);
        txtNaviTime = findViewById(R.id.txtNaviTime);
        txtNaviCal = findViewById(R.id.txtNaviCal);
        seekBar = findViewById(R.id.seekBar);
        btnPlay = findViewById(R.id.btnPlay);
        btnInit = findViewById(R.id.btnInit);
        btnFind = findViewById(R.id.btnFind);
        naviAnimationView = findViewById(R.id.naviAnimationView);
        imageLocation = findViewById(R.id.imageLocation);
        // One target is reused by every animated load, so each new load replaces the image already
        // playing in the view.
        imageViewTarget = new GlideDrawableImageViewTarget(naviAnimationView);

        // The toolbar becomes the action bar with an up arrow, which onOptionsItemSelected handles
        // by finishing.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
        initSeekBar();
        initNavigationInfo();

        menuInit.setOnClickListener(this);
        menuMap.setOnClickListener(this);
        menuLocation.setOnClickListener(this);
        menuTimetable.setOnClickListener(this);
        menuHelp.setOnClickListener(this);
        menuSafe.setOnClickListener(this);

        txtStart.setOnClickListener(this);
        txtEnd.setOnClickListener(this);

        btnPlay.setOnClickListener(this);
        btnInit.setOnClickListener(this);
        btnFind.setOnClickListener(this);

        // Posted rather than run inline, so the first-run help dialog opens after onCreate
        // returns. The "isFirst" flag in the "3D" preferences is written false before the dialog
        // shows, so help appears on the first launch only.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedPreferences pref = getSharedPreferences("3D", Context.MODE_PRIVATE);
                boolean isFirst = pref.getBoolean("isFirst", true);
                if (isFirst) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isFirst", false);
                    editor.commit();

                    createHelp();
                }
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the map view; onPause does the same below.
        glSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        glSurfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs the menuInit reset path: playback stopped, POIs cleared, main camera restored. That
        // path also reaches changeMenuVisible at the end of onClick.
        menuInit.callOnClick();
    }

    /**
     * 버튼 클릭 이벤트
     *
     * @param view 클릭한 위젯 객체
     */
    @Override
    public void onClick(View view) {
        // Shared by the three branches that start another activity for a result.
        Intent location;
        switch (view.getId()) {
            // Restores the station's main camera and clears the start, destination and current
            // location along with every route panel, stopping a route in playback.
            case R.id.menuInit: // 초기화 버튼

                layoutPoint.setVisibility(View.GONE);
                layoutNavigationInfo.setVisibility(View.GONE);
                btnFind.setVisibility(View.VISIBLE);

                glSurfaceView.mMenuMode = 0;
                glSurfaceView.setbAnimationNavigation(false);
                glSurfaceView.getViewAnimationTimer().cancel();
                isNavigation = false;
                // Re-enables the map touch that the play branch turns off.
                glSurfaceView.isTouch = true;
                glSurfaceView.isSafeSearch = false;
                // Sets the station's main camera as the init view before initView applies it;
                // onActivityResult uses the same pair with a POI's camera.
                glSurfaceView.gData.setInitView(glSurfaceView.gData.getMainInitView());
                glSurfaceView.initView();

                poiStart = null;
                poiEnd = null;
                poiMyLocation = null;

                txtStart.setText("");
                txtEnd.setText("");

                imageLocation.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_location));

                isMyLocation = false;
                isHitpoint = false;

                // Returns the play controls to the idle layout, with the reset button hidden.
                btnPlay.setImageResource(R.drawable.ic_start);
                btnInit.setVisibility(View.GONE);
                layoutStop.setVisibility(View.VISIBLE);

                layoutNavigation.setVisibility(View.GONE);
                layoutInfoNavi.setVisibility(View.GONE);
                naviAnimationView.setVisibility(View.GONE);
                layoutNavigationPopUp.setVisibility(View.GONE);
                break;
            case R.id.menuMap: // 전체지도 버튼
                createMapView();
                break;
            case R.id.menuLocation: // 현위치 버튼
                // Toggle: with a location set, a tap clears it; without one, a tap opens the
                // station map to choose one.
                if (isMyLocation) {
                    // The marker is removed by its display name, and only while the route picker
                    // panel is closed.
                    if (layoutPoint.getVisibility() != View.VISIBLE) {
                        glSurfaceView.removePositionPOI(poiMyLocation.getLanguage().getSystemLanguage(this));
                        glSurfaceView.requestRender();
                    }

                    isMyLocation = false;
                    poiMyLocation = null;
                    imageLocation.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_location));
                    new SnackBarView().createSnackBar(ThreeDimensionActivity.this, ThreeDimensionActivity.this.getWindow().getDecorView().getRootView(), getString(R.string.strDeleteLocation), R.color.white);

                    // With a safe-exit search on screen, clearing the location also closes the
                    // route panels and stops both path timers.
                    if (glSurfaceView.isSafeSearch) {

                        layoutPoint.setVisibility(View.GONE);
                        layoutNavigationInfo.setVisibility(View.GONE);
                        btnFind.setVisibility(View.VISIBLE);

                        glSurfaceView.mMenuMode = 0;
                        glSurfaceView.initPOIList();
                        glSurfaceView.requestRender();
                        glSurfaceView.getPathAnimationTimer().cancel();
                        glSurfaceView.getPathAnimationTimer2().cancel();

                        poiStart = poiMyLocation;
                        poiEnd = null;

                        txtStart.setText("");
                        txtEnd.setText("");

                        btnPlay.setImageResource(R.drawable.ic_start);
                        btnInit.setVisibility(View.GONE);

                        naviAnimationView.setVisibility(View.GONE);
                        layoutNavigationPopUp.setVisibility(View.GONE);

                        layoutStop.setVisibility(View.VISIBLE);
                        layoutNavigation.setVisibility(View.GONE);
                        layoutInfoNavi.setVisibility(View.GONE);
                    }
                } else {
                    // A location can't be picked while the route panel is open; the snackbar
                    // explains this and break skips the map, though changeMenuVisible still runs.
                    if (layoutPoint.getVisibility() == View.VISIBLE) {
                        new SnackBarView().createSnackBar(ThreeDimensionActivity.this, ThreeDimensionActivity.this.getWindow().getDecorView().getRootView(), getString(R.string.strSearchActivationLocation), R.color.white);
                        break;
                    }
                    location = new Intent(this, StationMapActivity.class);
                    location.putExtra("id", stationId);
                    // The chosen point comes back as RESULT_LOCATION with type "mapPosition".
                    startActivityForResult(location, RESULT_LOCATION);
                }
                break;
            case R.id.menuTimetable: // 시간표 버튼
                createTimeTable(station);
                break;
            case R.id.menuHelp: // 도움말 버튼
                createHelp();
                break;
            case R.id.menuSafe: // 안전경로 버튼
                // The station's map POIs are read only to decide whether a safe route can be
                // offered at all.
                POIHelper poiHelper = new POIHelper(getApplicationContext());
                ArrayList<POI> poiArrayList = poiHelper.SelectPOIMap(stationId);
                // Refuses only when the station has no such POIs, no current location is set and
                // the route panel is hidden; zero POIs with a set location still reaches the
                // dialog.
                if (poiArrayList.size() == 0 && !isMyLocation && layoutPoint.getVisibility() != View.VISIBLE) {
                    new SnackBarView().createSnackBar(ThreeDimensionActivity.this, ThreeDimensionActivity.this.getWindow().getDecorView().getRootView(), getString(R.string.strSafeBuild), R.color.white);
                } else {
                    // An ordinary route open in the panel blocks the safe search.
                    if (layoutPoint.getVisibility() == View.VISIBLE && !glSurfaceView.isSafeSearch) {
                        new SnackBarView().createSnackBar(ThreeDimensionActivity.this, ThreeDimensionActivity.this.getWindow().getDecorView().getRootView(), getString(R.string.strSearchActivationSafe), R.color.white);
                        break;
                    }
                    // A second tap while safe search is on turns it off and resets the view
                    // instead of reopening the dialog.
                    if (glSurfaceView.isSafeSearch) {
                        glSurfaceView.isSafeSearch = false;
                        resetView();
                        glSurfaceView.requestRender();
                        break;
                    }
                    createSafe();
                }
                break;
            case R.id.btnFind: // 장소 찾기 버튼
                // Opening the picker drops any marked hit points from the back-key logic.
                isHitpoint = false;
                location = new Intent(this, LocationActivity.class);
                try {
                    location.putExtra("id", stationId);
                    // When a current location already fills the start, the picker is told to focus
                    // the destination field.
                    if (isMyLocation)
                        location.putExtra("isStartFocus", false);
                    else
                        location.putExtra("isStartFocus", true);
                    location.putExtra("myLocation", poiMyLocation);
                    location.putExtra("locationStart", poiStart);
                    location.putExtra("locationEnd", poiEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(location, RESULT_POSITION);
                // return rather than break, so a button tap never toggles the shortcut menu.
                return;
            case R.id.btnInit: // 길찾기 초기화 버튼

                // Both positions are read first, so this handler assumes poiStart and poiEnd are
                // non-null; the button is made visible only in the play branch below.
                float[] posStart = poiStart.getPosition();
                float[] posEnd = poiEnd.getPosition();

                // Stops playback, rewinds to frame 0 and swaps the view-animation timer for the
                // path preview between the two hit points, the same steps onProgressEnd takes when
                // a run finishes.
                glSurfaceView.setbAnimationNavigation(false);
                glSurfaceView.setAnimationView(0);
                glSurfaceView.getViewAnimationTimer().cancel();
                glSurfaceView.getPathAnimationTimer().start();

                glSurfaceView.setHitPoint(posStart, posEnd);

                btnPlay.setImageResource(R.drawable.ic_start);
                btnInit.setVisibility(View.GONE);
                layoutStop.setVisibility(View.VISIBLE);

                layoutNavigation.setVisibility(View.GONE);
                naviAnimationView.setVisibility(View.GONE);
                layoutNavigationPopUp.setVisibility(View.GONE);
                isNavigation = false;
                glSurfaceView.isTouch = true;
                return;
            case R.id.btnPlay: // 길찾기 시작 버튼

                // Both name fields must hold text; the check reads the text views, not poiStart or
                // poiEnd.
                if (txtStart.getText().toString().length() == 0 || txtEnd.getText().toString().length() == 0) {
                    new SnackBarView().createSnackBar(ThreeDimensionActivity.this, glSurfaceView, getString(R.string.strInputStation), R.color.colorThird);
                    return;
                }

                // The first tap starts playback and the next tap pauses it.
                if (!isNavigation) {
                    // An animated load into the shared target starts the walking GIF.
                    Glide.with(this)
                            .load(R.raw.navigation)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(imageViewTarget);

                    // Touch is disabled while the camera follows the route, and the path preview
                    // timer is cancelled so only the view-animation timer moves the view.
                    glSurfaceView.setbAnimationNavigation(true);
                    glSurfaceView.isTouch = false;
                    isNavigation = true;
                    glSurfaceView.getViewAnimationTimer().start();
                    glSurfaceView.getPathAnimationTimer().cancel();
                    btnPlay.setImageResource(R.drawable.ic_pause);
                    naviAnimationView.setVisibility(View.VISIBLE);
                    layoutNavigationPopUp.setVisibility(View.VISIBLE);

                } else {
                    glSurfaceView.isTouch = true;
                    isNavigation = false;
                    glSurfaceView.getViewAnimationTimer().cancel();
                    btnPlay.setImageResource(R.drawable.ic_start);

                    // Loading asBitmap into the view itself replaces the GIF with a still frame
                    // while paused.
                    Glide.with(this)
                            .load(R.raw.navigation)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(naviAnimationView);

                    naviAnimationView.setVisibility(View.GONE);
                    layoutNavigationPopUp.setVisibility(View.GONE);

                }
                // Both branches end here, so after a pause btnInit stays visible and back goes
                // through the reset handler.
                btnInit.setVisibility(View.VISIBLE);
                layoutStop.setVisibility(View.GONE);
                layoutNavigation.setVisibility(View.VISIBLE);
                return;
            // Tapping either name reopens the picker focused on that field; initView then resets
            // the view.
            case R.id.txtStart:
                initView(true);
                return;
            case R.id.txtEnd:
                initView(false);
                return;
        }
        // Reached only by the shortcut branches and the onDestroy call, since every button branch
        // returns; the toggle closes the menu after a shortcut is chosen from it.
        changeMenuVisible();
    }

    /**
     * 메인 메뉴 생성
     *
     * @param menu xml menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_three_dimension, menu);
        // The only assignment of itemMore; changeMenuVisible dereferences it, so the options menu
        // must exist before that runs.
        itemMore = menu.findItem(R.id.item_more);
        return true;
    }

    /**
     * 메인 메뉴 리스너
     *
     * @param item 메뉴 객체
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow just finishes and does not go through the back-key chain in onKeyDown.
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_more:
                changeMenuVisible();
                return true;
        }
        return false;
    }

    /**
     * 3D 지도 관련 인텐트 데이터 값을 받아 변경.
     *
     * @param requestCode 인텐트 요청 코드
     * @param resultCode  결과 코드
     * @param data        3D 지도 제어 데이터
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result closes the route panels and restores the find button,
        // whichever screen was requested.
        if (resultCode != RESULT_OK) {
            layoutPoint.setVisibility(View.GONE);
            layoutNavigationInfo.setVisibility(View.GONE);
            layoutInfoNavi.setVisibility(View.GONE);
            btnFind.setVisibility(View.VISIBLE);
            return;
        }
        switch (requestCode) {
            case RESULT_LOCATION:
                // Switching on the string needs the "type" extra on every OK result.
                switch (data.getStringExtra("type")) {
                    case "mapPosition":
                        // resetView runs first so the new location starts from a clean route
                        // state; it copies the old poiMyLocation into poiStart, which the next
                        // lines overwrite.
                        resetView();
                        POI selectLocation = (POI) data.getSerializableExtra("selectLocation");
                        poiMyLocation = selectLocation;
                        poiStart = selectLocation;
                        // The camera jumps to the selected POI's own view, and the start marker is
                        // drawn at its position.
                        glSurfaceView.gData.setInitView(selectLocation.getCamera());
                        glSurfaceView.initView();
                        glSurfaceView.setPositionPOI(selectLocation.getLanguage().getSystemLanguage(this), selectLocation.getPosition(), R.drawable.icon_start);
                        // setStartText looks the POI up again by name and stores that database row
                        // as poiMyLocation, replacing the object just deserialized.
                        setStartText(selectLocation.getLanguage().getSystemLanguage(this));
                        // If a safe search was waiting for a location, the route to an exit is
                        // computed at once, with empty POI objects as start and end and the play
                        // button hidden.
                        if (glSurfaceView.isSafeSearch) {
                            isHitpoint = false;
                            poiStart = new POI();
                            poiEnd = new POI();

                            layoutPoint.setVisibility(View.VISIBLE);
                            layoutNavigationInfo.setVisibility(View.VISIBLE);
                            btnFind.setVisibility(View.GONE);
                            naviAnimationView.setVisibility(View.GONE);
                            layoutNavigationPopUp.setVisibility(View.GONE);
                            btnPlay.setVisibility(View.GONE);

                            safeNavigationView();
                        }
                        glSurfaceView.requestRender();
                        break;

                    // The picker reports the literal type "null" when it has no location data,
                    // shown as a snackbar.
                    case "null":
                        new SnackBarView().createSnackBar(ThreeDimensionActivity.this, ThreeDimensionActivity.this.getWindow().getDecorView().getRootView(), getString(R.string.strDataBuilding), R.color.white);
                        break;
                    default:
                        break;
                }
                break;
            case RESULT_POSITION:

                switch (data.getStringExtra("type")) {
                    case "navigation":
                        layoutPoint.setVisibility(View.VISIBLE);
                        layoutNavigationInfo.setVisibility(View.VISIBLE);
                        btnFind.setVisibility(View.GONE);
                        String startName = data.getStringExtra("startName");
                        String endName = data.getStringExtra("endName");
                        // Missing indoor flags default to true, which skips the exit lookup.
                        startIndoor = data.getBooleanExtra("startIndoor", true);
                        endIndoor = data.getBooleanExtra("endIndoor", true);
                        String startType = data.getStringExtra("startType");
                        String endType = data.getStringExtra("endType");
                        txtStart.setText(startName);
                        txtEnd.setText(endName);
                        // The panel shows the picker's names; initNavigationView may swap outdoor
                        // ones for exit names only for its own queries.
                        initNavigationView(startName, endName, startIndoor, endIndoor, startType, endType);
                        break;
                    case "hitPoint":

                        // A hit-point result marks every POI that matches the name and type
                        // instead of building a route.
                        POIHelper poiHelper = new POIHelper(this);
                        String pointName = data.getStringExtra("pointName");
                        String pointType = data.getStringExtra("pointType");

                        ArrayList<POI> poi = poiHelper.selectPOIByName(stationId, pointName, pointType);
                        // For type "map" the camera goes to the first match's view, so the list
                        // must hold at least one POI; any other type returns to the station's main
                        // view.
                        if(pointType.equals("map")) {
                            glSurfaceView.gData.setInitView(poi.get(0).getCamera());
                            glSurfaceView.initView();
                        }else{
                            glSurfaceView.gData.setInitView(glSurfaceView.gData.getMainInitView());
                            glSurfaceView.initView();
                        }

                        // One ic_man marker per match, labelled in the system language.
                        for (int i = 0; i < poi.size(); i++)
                            glSurfaceView.setPositionPOI(poi.get(i).getLanguage().getSystemLanguage(getApplicationContext()), poi.get(i).getPosition(), R.drawable.ic_man);

                        // Makes back reopen the picker instead of closing the screen.
                        isHitpoint = true;
                        break;
                }
                break;
        }
    }

    /**
     * 길찾기 초기 세팅
     */
    private void initNavigationView(String startName, String endName, boolean startIndoor, boolean endIndoor, String startType, String endType) {

        // Touch stays on so the preview can be panned before play is pressed.
        glSurfaceView.isTouch = true;
        POIHelper poiHelper = new POIHelper(this);
        GroundHelper groundHelper = new GroundHelper(this);

        // For an outdoor point, selectExit turns the name into the exit name used by both the POI
        // query and the path search.
        if (!startIndoor)
            startName = groundHelper.selectExit(stationId, startName);

        if (!endIndoor)
            endName = groundHelper.selectExit(stationId, endName);

        // The first match for each name and type is kept, so each query must return at least one
        // row.
        poiStart = poiHelper.selectPOIByName(stationId, startName, startType).get(0);
        poiEnd = poiHelper.selectPOIByName(stationId, endName, endType).get(0);

        glSurfaceView.mMenuMode = 0;
        glSurfaceView.setbAnimationNavigation(false);

        // getSearchPath returns the route length that is printed below with an "m" suffix and
        // converted to time and calories.
        int length = glSurfaceView.getSearchPath(startName, endName);

        // One seek-bar step per frame of the path view, starting at frame 0.
        seekBar.setMax(glSurfaceView.getPathViewSize());
        seekBar.setProgress(0);
        glSurfaceView.setAnimationView(0);
        // pathS and pathD are read right after the search; the path preview timer then runs
        // between them until play is pressed.
        glSurfaceView.setHitPoint(glSurfaceView.pathS, glSurfaceView.pathD);
        glSurfaceView.getViewAnimationTimer().cancel();
        glSurfaceView.getPathAnimationTimer().start();

        String str = String.format("%dm   ", length);
        txtNaviLen.setText(str);

        // Minutes are length / 66 in integer division plus one: 150 gives 2 + 1 = 3 and 66 gives
        // 2, while a zero length gives 0 rather than 1.
        int time = (length / 66) + 1;
        if (length == 0)
            time = 0;
        str = String.format("%d" + getResources().getString(R.string.strMinute), time);
        txtNaviTime.setText(str);

        // Calories are 1.6 per minute, truncated: 3 minutes gives (int) 4.8 = 4 kcal, and 0
        // minutes gives 0.
        int cal = (int) (1.6 * time);
        str = String.format("%dkcal", cal);
        txtNaviCal.setText(str);

        layoutInfoNavi.setVisibility(View.VISIBLE);
        btnInit.setVisibility(View.GONE);
        // Unlike the safe route, this route is playable, so the play button is shown.
        btnPlay.setVisibility(View.VISIBLE);
        layoutStop.setVisibility(View.VISIBLE);
        layoutNavigation.setVisibility(View.GONE);
    }

    /**
     * Same setup as initNavigationView, except the path runs from poiMyLocation to an exit via
     * getSearchExit and btnPlay's visibility is left as the caller set it; both callers hide it.
     */
    private void safeNavigationView() {

        glSurfaceView.mMenuMode = 0;
        glSurfaceView.setbAnimationNavigation(false);

        // The returned length goes through the same metre, minute and kcal formulas as in
        // initNavigationView.
        int length = glSurfaceView.getSearchExit(poiMyLocation);

        seekBar.setMax(glSurfaceView.getPathViewSize());
        seekBar.setProgress(0);
        glSurfaceView.setAnimationView(0);
        glSurfaceView.setHitPoint(glSurfaceView.pathS, glSurfaceView.pathD);
        glSurfaceView.getViewAnimationTimer().cancel();
        glSurfaceView.getPathAnimationTimer().start();

        String str = String.format("%dm   ", length);
        txtNaviLen.setText(str);

        int time = (length / 66) + 1;
        if (length == 0)
            time = 0;
        str = String.format("%d" + getResources().getString(R.string.strMinute), time);
        txtNaviTime.setText(str);

        int cal = (int) (1.6 * time);
        str = String.format("%dkcal", cal);
        txtNaviCal.setText(str);

        layoutInfoNavi.setVisibility(View.VISIBLE);
        btnInit.setVisibility(View.GONE);
        layoutStop.setVisibility(View.VISIBLE);
        layoutNavigation.setVisibility(View.GONE);
    }

    /**
     * 역사 데이터 및 UI 초기화, 지형 데이터 세팅
     */
    private void init() {
        // The station id must arrive in the "id" extra; every database lookup in this class is
        // keyed by it.
        stationId = getIntent().getStringExtra("id");
        StationHelper stationHelper = new StationHelper(this);
        station = stationHelper.selectStation(stationId);
        Language language = station.getLanguage();

        // loadingData hands the POIs to the map view and starts polling for the load before
        // initGisView is called.
        loadingData(station);
        txtTitle.setText(language.getSystemLanguage(this));
        glSurfaceView.initGisView();

        // Preloads the walking GIF into the shared target.
        Glide.with(this)
                .load(R.raw.navigation)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageViewTarget);
    }

    /**
     * Opens the picker with the current start, destination and location, then resets the view 100
     * ms later; the extras are packed first, so the picker receives the state from before the
     * reset.
     */
    private void initView(boolean isStartFocus) {
        Intent location = new Intent(this, LocationActivity.class);

        try {
            location.putExtra("id", stationId);
            location.putExtra("isStartFocus", isStartFocus);
            location.putExtra("myLocation", poiMyLocation);
            location.putExtra("locationStart", poiStart);
            location.putExtra("locationEnd", poiEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(location, RESULT_POSITION);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetView();
            }
        }, 100);
    }

    /**
     * 길찾기 화면 UI 설정
     */
    private void initNavigationInfo() {
        layoutNavigationPopUp = findViewById(R.id.layoutNavigationPopUp);
        imageNavigationInfo = findViewById(R.id.imageNavigationInfo);
        txtNavigationInfo = findViewById(R.id.txtNavigationInfo);
        txtTotalDistance = findViewById(R.id.txtTotalDistance);
        sliderView = findViewById(R.id.slideView);
        listNavigationInfo = findViewById(R.id.listNavigationInfo);

        // The detail panel starts hidden at the bottom and can also be dragged up from
        // layoutNavigationInfo; its event listeners do nothing, and back hides it before anything
        // else.
        slideUp = new SlideUpBuilder(sliderView)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(findViewById(R.id.layoutNavigationInfo))
                .build();

        // Starts empty; refreshNavigation later replaces both this field and the adapter's list.
        navigationArrayList = new ArrayList<Navigation>();
        navigationAdapter = new NavigationAdapter(this, navigationArrayList);

        listNavigationInfo.setAdapter(navigationAdapter);
        listNavigationInfo.setLayoutManager(new LinearLayoutManager(this));

        // Tints the turn-hint icon white; the seek bar listener loads new drawables into the same
        // view.
        imageNavigationInfo.setColorFilter(Color.parseColor("#ffffff"));
    }

    /**
     * 길찾기 상세 화면 get list data
     *
     * @param navigationArrayList 상세 경로 데이터 리스트
     */
    public void refreshNavigation(ArrayList<Navigation> navigationArrayList) {
        // The seek bar listener reads this field on every change, so turn hints follow the new
        // list at once.
        this.navigationArrayList = navigationArrayList;
        // The adapter also receives the start and destination names as currently shown.
        navigationAdapter.refreshList(navigationArrayList, txtStart.getText().toString(), txtEnd.getText().toString());
    }

    /**
     * 시설물 및 시수 지도 객체 정보 초기화
     */
    private void resetView() {
        // Cancels all three timers, ends any playback and clears the route, but keeps
        // poiMyLocation as the start, so a picked location survives the reset.
        layoutPoint.setVisibility(View.GONE);
        layoutNavigationInfo.setVisibility(View.GONE);
        btnFind.setVisibility(View.VISIBLE);

        glSurfaceView.mMenuMode = 0;
        glSurfaceView.setbAnimationNavigation(false);
        glSurfaceView.initPOIList();
        glSurfaceView.requestRender();
        glSurfaceView.getPathAnimationTimer().cancel();
        glSurfaceView.getPathAnimationTimer2().cancel();
        glSurfaceView.getViewAnimationTimer().cancel();
        isNavigation = false;
        glSurfaceView.isTouch = true;

        poiStart = poiMyLocation;
        poiEnd = null;

        txtStart.setText("");
        txtEnd.setText("");

        btnPlay.setImageResource(R.drawable.ic_start);
        btnInit.setVisibility(View.GONE);

        naviAnimationView.setVisibility(View.GONE);
        layoutNavigationPopUp.setVisibility(View.GONE);

        layoutStop.setVisibility(View.VISIBLE);
        layoutNavigation.setVisibility(View.GONE);
        layoutInfoNavi.setVisibility(View.GONE);
    }

    /**
     * 길찾기 시간 조절바 초기화
     */
    private void initSeekBar() {
        // The map view reports playback through this listener; a progress report only moves the
        // seek bar, which in turn fires onProgressChanged below.
        glSurfaceView.setAnimationListener(new AnimationProgressListener() {
            @Override
            public void onProgressChange(int progress) {
                seekBar.setProgress(progress);
            }

            @Override
            public void onProgressEnd() {
                // Assumes poiStart and poiEnd are non-null, as they are after initNavigationView.
                float[] posStart = poiStart.getPosition();
                float[] posEnd = poiEnd.getPosition();

                // Rewinds and returns to the path preview the same way btnInit does, restoring the
                // play icon.
                seekBar.setProgress(0);
                glSurfaceView.setAnimationView(0);
                glSurfaceView.setHitPoint(posStart, posEnd);
                glSurfaceView.getViewAnimationTimer().cancel();
                glSurfaceView.getPathAnimationTimer().start();

                btnPlay.setImageResource(R.drawable.ic_start);
                btnInit.setVisibility(View.GONE);
                layoutStop.setVisibility(View.VISIBLE);
                layoutNavigation.setVisibility(View.GONE);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // Last step reached, e.g. max 120 triggers at progress 119. The GIF becomes a
                // still frame and the view timer stops; one second later, if playback is still on,
                // it restarts at frame 0 with the walking GIF, so a playing route loops.
                if (progress >= (seekBar.getMax() - 1)) {

                    Glide.with(context3d)
                            .load(R.raw.navigation)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(naviAnimationView);
                    seekBar.clearFocus();
                    glSurfaceView.getViewAnimationTimer().cancel();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isNavigation) {
                                glSurfaceView.setAnimationView(0);
                                glSurfaceView.getViewAnimationTimer().start();
                                navigationAnimationWalk();
                            }
                        }
                    }, 1000);
                    return;
                }
                // Moves the camera to this frame.
                glSurfaceView.setAnimationView(progress);

                // Distance walked is the sum of segment lengths from frame 0 to progress, and
                // segments whose Y change exceeds 0.15 either way count one third. A flat segment
                // of 3.0 and a steep one of 1.2 give 3.0 + 0.4 = 3.4, shown as "3.4m".
                double len = 0;
                ArrayList<Animation> animationArrayList = glSurfaceView.getPathViewAnimationList();
                // Reads frames 0 through progress, so progress must stay within the animation
                // list.
                for (int i = 1; i <= progress; i++) {
                    Animation prevAnimation = animationArrayList.get(i - 1);
                    Animation nowAnimation = animationArrayList.get(i);
                    double dx = nowAnimation.getX() - prevAnimation.getX();
                    double dy = nowAnimation.getY() - prevAnimation.getY();
                    double dz = nowAnimation.getZ() - prevAnimation.getZ();

                    if (dy > 0.15 || dy < -0.15)
                        len += (glSurfaceView.getDistance(dx, dy, dz) / 3);
                    else
                        len += (glSurfaceView.getDistance(dx, dy, dz));
                }
                txtTotalDistance.setText(String.format("%s : %.1fm", context3d.getString(R.string.strTotalDistance), len));

                // The first entry whose position is at or after progress supplies the hint, and
                // passed entries are skipped; positions 0, 40 and 90 at progress 50 pick the entry
                // at 90.
                for (int i = 0; i < navigationArrayList.size(); i++) {
                    Navigation navigation = navigationArrayList.get(i);
                    if (progress > navigation.getPosition()) continue;
                    // Codes 0 and 1 show the start and end text; codes 2 to 6 show the distance
                    // with an up-stair, down-stair, left, straight or right icon. Any other code
                    // leaves the hint unchanged.
                    switch (navigation.getDirection()) {
                        case 0:
                            txtNavigationInfo.setText(context3d.getString(R.string.strStart));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_man)
                                    .into(imageNavigationInfo);
                            break;
                        case 1:
                            txtNavigationInfo.setText(context3d.getString(R.string.strEnd));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_man)
                                    .into(imageNavigationInfo);
                            break;
                        case 2:
                            txtNavigationInfo.setText(String.format("%.1fm", navigation.getDistance()));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_up_stair)
                                    .into(imageNavigationInfo);
                            break;
                        case 3:
                            txtNavigationInfo.setText(String.format("%.1fm", navigation.getDistance()));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_down_stair)
                                    .into(imageNavigationInfo);
                            break;
                        case 4:
                            txtNavigationInfo.setText(String.format("%.1fm", navigation.getDistance()));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_turn_left)
                                    .into(imageNavigationInfo);
                            break;
                        case 5:
                            txtNavigationInfo.setText(String.format("%.1fm", navigation.getDistance()));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_straight)
                                    .into(imageNavigationInfo);
                            break;
                        case 6:
                            txtNavigationInfo.setText(String.format("%.1fm", navigation.getDistance()));
                            Glide.with(context3d)
                                    .load(R.drawable.ic_turn_right)
                                    .into(imageNavigationInfo);
                            break;
                    }
                    // Only the first upcoming entry is used, even when its code matched no case.
                    break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 시설물 POI 데이터 세팅 및 지도 로딩 완료 시 렌더링 요청
     *
     * @param station 역사 정보
     */
    private void loadingData(Station station) {
        POIHelper poiHelper = new POIHelper(this);
        // All station POIs go to the map view together with the station before the first render.
        listPOI = poiHelper.selectPOIList(station.getId());

        glSurfaceView.setStation(station);
        glSurfaceView.setPOIList(listPOI);

        // Polls every 500 ms for up to 30 s. When the map view's nLoad reaches 1 it requests one
        // render, sets nLoad to 2 and cancels itself; if the load takes longer, this timer
        // requests nothing.
        new CountDownTimer(30000, 500) {
            public void onTick(long millisUntilFinished) {
                if (glSurfaceView.nLoad == 1) {
                    glSurfaceView.requestRender();
                    glSurfaceView.nLoad = 2;
                    this.cancel();
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * 메인 메뉴 Action Bar 하단 동그라미 버튼 효과
     */
    private void changeMenuVisible() {
        // The icon shows which way the next tap moves the menu.
        if (isHiddenMenu) {
            itemMore.setIcon(R.drawable.ic_up);
        } else {
            itemMore.setIcon(R.drawable.ic_down);
        }

        int cx = (layoutMenu.getLeft() + layoutMenu.getRight());
        int cy = layoutMenu.getTop();
        // The radius is the menu's larger side; a 600 by 200 menu gives 600.
        int radius = Math.max(layoutMenu.getWidth(), layoutMenu.getHeight());

        // Before Lollipop the circular reveal comes from the io.codetail backport, and from
        // Lollipop on the platform version is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(layoutMenu, cx, cy, 0, radius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(800);

            if (isHiddenMenu) {
                layoutMenu.setVisibility(View.VISIBLE);
                animator.start();
                isHiddenMenu = false;
            } else {
                // Hiding plays the reveal backwards; the view becomes invisible and the flag flips
                // only when that animation ends.
                SupportAnimator animator_reverse = animator.reverse();
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        layoutMenu.setVisibility(View.INVISIBLE);
                        isHiddenMenu = true;
                    }

                    @Override
                    public void onAnimationCancel() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }
                });
                animator_reverse.start();
            }

        } else {
            if (isHiddenMenu) {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(layoutMenu, cx, cy, 0, radius);
                layoutMenu.setVisibility(View.VISIBLE);
                anim.start();
                isHiddenMenu = false;
            } else {
                // The hide animation shrinks from the full radius down to 0.
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(layoutMenu, cx, cy, radius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layoutMenu.setVisibility(View.INVISIBLE);
                        isHiddenMenu = true;
                    }
                });
                anim.start();
            }
        }
    }

    /**
     * 출발지 텍스트 세팅
     *
     * @param nameStart 출발지 이름
     */
    public void setStartText(String nameStart) {
        // Sets the start field and marks a current location as set, switching the shortcut icon.
        txtStart.setText(nameStart);
        isMyLocation = true;
        POIHelper poiHelper = new POIHelper(this);
        // The POI is fetched by name with an empty type and the first match is kept, so the name
        // must have a row.
        poiMyLocation = poiHelper.selectPOIByName(stationId, nameStart, "").get(0);
        imageLocation.setImageDrawable(getResources().getDrawable(R.drawable.ic_set_location));
    }

    /**
     * 출발지 point set start
     *
     * @param poi 좌표 정보
     */
    public void setPoiStart(float[] poi) {
        // Writes into the existing start POI, so poiStart must be non-null and the array must hold
        // at least three values, read as x, y and z.
        poiStart.setX(poi[0]);
        poiStart.setY(poi[1]);
        poiStart.setZ(poi[2]);
    }

    /**
     * 목적지 point set start
     *
     * @param poi 좌표 정보
     */
    public void setPoiEnd(float[] poi) {
        // Same contract as setPoiStart, for the destination POI.
        poiEnd.setX(poi[0]);
        poiEnd.setY(poi[1]);
        poiEnd.setZ(poi[2]);
    }

    /**
     * 출발지 이름 set start
     *
     * @param nameStart 출발지 이름
     */
    public void setNameStart(String nameStart) {
        txtStart.setText(nameStart);
    }

    /**
     * 목적지 이름 set start
     *
     * @param nameEnd 목적지 이름
     */
    public void setNameEnd(String nameEnd) {
        txtEnd.setText(nameEnd);
    }

    /**
     * 열차시간표 액티비티 start
     *
     * @param station 역사 정보
     */
    private void createTimeTable(Station station) {
        // The timetable screen gets the station id and its name in the system language.
        Intent intent = new Intent(ThreeDimensionActivity.this, TimeTableActivity.class);
        intent.putExtra("id", station.getId());
        intent.putExtra("name", station.getLanguage().getSystemLanguage(this));
        startActivity(intent);
    }

    /**
     * 다이얼로그 도움말
     */
    private void createHelp() {
        // The click callback is empty; the dialog is sized by setDialogSize, has no title or
        // dimming, uses a transparent background and sits at the bottom.
        HelpDialog dialog = new HelpDialog(ThreeDimensionActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }, setDialogSize());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * 다이얼로그 크기 설정
     *
     * @return 다이얼로그 크기
     */
    private Point setDialogSize() {
        // Status bar height is read from the platform's "status_bar_height" dimension.
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        int titleBarHeight = toolbar.getHeight();

        Point size = DeviceSize.getSize(ThreeDimensionActivity.this);
        // A 1080 by 1920 screen with a 72-pixel status bar and a 168-pixel toolbar gives 1080 by
        // 1680.
        size.y -= statusBarHeight + titleBarHeight;
        return size;
    }

    /**
     * 안전경로 다이얼로그
     */
    private void createSafe() {
        // A fresh list each time the dialog opens, so earlier picks are not carried over.
        selectedSafe = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            selectedSafe.add("");
        }

        SafeDialog dialog = new SafeDialog(ThreeDimensionActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Each item button toggles its own slot between "" and its tag; tapping
                    // btnHydrant twice leaves slot 1 at "" again.
                    case R.id.btnExtinguisher:
                        if (selectedSafe.get(0).equals(""))
                            selectedSafe.set(0, "fire1");
                        else
                            selectedSafe.set(0, "");
                        break;
                    case R.id.btnHydrant:
                        if (selectedSafe.get(1).equals(""))
                            selectedSafe.set(1, "fire2");
                        else
                            selectedSafe.set(1, "");
                        break;
                    case R.id.btnFlash:
                        if (selectedSafe.get(2).equals(""))
                            selectedSafe.set(2, "fire3");
                        else
                            selectedSafe.set(2, "");
                        break;
                    case R.id.btnAED:
                        if (selectedSafe.get(3).equals(""))
                            selectedSafe.set(3, "fire4");
                        else
                            selectedSafe.set(3, "");
                        break;
                    case R.id.btnMask:
                        if (selectedSafe.get(4).equals(""))
                            selectedSafe.set(4, "fire5");
                        else
                            selectedSafe.set(4, "");
                        break;
                    case R.id.btnPositive:
                        // Proceeds if any slot is set or a current location exists.
                        boolean isSafe = false;
                        for (int i = 0; i < 5; i++) {
                            if (!selectedSafe.get(i).equals("") || isMyLocation) {
                                isSafe = true;
                                break;
                            }
                        }
                        if (isSafe) {
                            // With a location, the route to an exit is computed at once, as in the
                            // mapPosition result. Without one, only the safe-search flag is set
                            // and the map redrawn, and the next location chosen on the station map
                            // completes the route.
                            if (isMyLocation) {
                                isHitpoint = false;
                                poiStart = new POI();
                                poiEnd = new POI();

                                layoutPoint.setVisibility(View.VISIBLE);
                                layoutNavigationInfo.setVisibility(View.VISIBLE);
                                btnFind.setVisibility(View.GONE);
                                naviAnimationView.setVisibility(View.GONE);
                                layoutNavigationPopUp.setVisibility(View.GONE);
                                btnPlay.setVisibility(View.GONE);

                                safeNavigationView();
                            } else {
                                // Also the flag that back and the safe shortcut check first.
                                glSurfaceView.isSafeSearch = true;
                                glSurfaceView.requestRender();
                            }
                        }
                        break;
                }
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * 길찾기 터치 안내 애니메이션
     */
    public void navigationAnimationTouch() {
        // Swaps the shared target to the touch-hint GIF, keeping Glide's default caching, unlike
        // the playback loads.
        Glide.with(context3d)
                .load(R.raw.navigation_touch)
                .into(imageViewTarget);
    }

    /**
     * 길찾기 이동 안내 애니메이션
     */
    public void navigationAnimationWalk() {
        // Restarts the walking GIF in the shared target; the seek bar loop calls it when a playing
        // route restarts.
        Glide.with(context3d)
                .load(R.raw.navigation)
                .into(imageViewTarget);
    }

    /**
     * Returns the live list rather than a copy; it is null before createSafe has run.
     */
    public ArrayList<String> getSelectedSafe() {
        return selectedSafe;
    }

    /**
     * 새로운 액티비티 -> 맵뷰 생성
     */
    private void createMapView() {
        // Chooses by system language. Korean and Chinese open an external map app through a geo:
        // URI built from the station's coordinates, e.g. latitude 1.5 and longitude 2.5 give
        // "geo:1.5,2.5". Any other language opens GoogleMapActivity.
        Configuration config = getResources().getConfiguration();
        Locale systemLocale = config.locale;
        String strLanguage = systemLocale.getLanguage();
        switch (strLanguage) {
            case "ko": // 한국어: 외부 지도 앱
                //위치로 가는 Uri
                StationHelper stationHelper = new StationHelper(this);
                Station station = stationHelper.selectStation(stationId);
                double latitude = station.getLatitude();
                double longitude = station.getLongitude();
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude);
                //new Intent를 통해 우리가 위에서 만든 Uri로 가는 Action을 암시적 Intent로 생성
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                //startActivity로 새로운 액티비티 생성
                startActivity(it);
                break;
            case "zh": // 중국어: 외부 지도 앱
                //위치로 가는 Uri
                stationHelper = new StationHelper(this);
                Station station1 = stationHelper.selectStation(stationId);
                double latitude1 = station1.getLatitude();
                double longitude1 = station1.getLongitude();
                Uri uri1 = Uri.parse("geo:" + latitude1 + "," + longitude1);
                //new Intent를 통해 우리가 위에서 만든 Uri로 가는 Action을 암시적 Intent로 생성
                Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
                //startActivity로 새로운 액티비티 생성
                startActivity(it1);
                break;
            default: // 기타 언어 국제 구글 맵
                // This screen takes the station id under the key "stationId", not "id" like the
                // other screens started here.
                Intent googleMap = new Intent(this, GoogleMapActivity.class);
                googleMap.putExtra("stationId", stationId);
                startActivity(googleMap);
                break;
        }
    }
}
