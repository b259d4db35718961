/*
 * Covers the station screen's map and search. It checks the first-start prompt, panning and
 * pinch-zooming through the map's image matrix, and tapping stations to open the StationDialog
 * menu with its actions (bookmark, 3D, timetable, start, end). It also checks searching and
 * picking stations to set, swap and cancel the start and end. Map points are given unscaled and
 * turned into screen coordinates by multiplying by display density and then mapping through the
 * view's image matrix. Once both the start and the end are set, SearchPathActivity starts with
 * their ids.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.dialog.StationDialog;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.view.MapControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void mapPansZoomsAndTapOpensStationMenu() throws Exception {
        StationActivity activity = openStation();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's positive button leads to BuildStationActivity.
        assertEquals(activity.getString(R.string.strFirstStartComment),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        click(((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(BuildStationActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        MapControlView map = activity.findViewById(R.id.imgStation);
        // The default language uses bg_station_en as the map.
        assertTrue(bitmap(map).sameAs(decode(activity, R.drawable.bg_station_en)));
        float[] before = values(map.getImageMatrix());
        // A drag from (100, 100) to (160, 50) moves the map by (60, -50).
        drag(map, 100, 100, 160, 50);
        float[] panned = values(map.getImageMatrix());
        assertEquals(60f, panned[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
        assertEquals(-50f, panned[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01f);
        // Fingers that close to half their spread halve the scale.
        pinch(map, 0.5f);
        assertEquals(0.5f * panned[Matrix.MSCALE_X], values(map.getImageMatrix())[Matrix.MSCALE_X], 0.01f);

        // Map point (500, 360) is City Hall, station 1002. Tapping it also writes the name into
        // the search query.
        Dialog menu = tapStation(activity, map, 500, 360);
        assertEquals("City Hall", query(activity));
        click(menu.findViewById(R.id.layoutBookmark));
        // Adding the bookmark writes to the database and switches the menu label to
        // strDeleteFavorite.
        assertTrue(new StationHelper(activity).selectStation("1002").isBookmark());
        assertEquals(activity.getString(R.string.strDeleteFavorite), ((TextView) menu.findViewById(R.id.txtBookmark)).getText().toString());
        List<String> shown = TestEnv.snackbars(activity);
        assertEquals(activity.getString(R.string.strBookmarkAdd), shown.get(shown.size() - 1));

        click(menu.findViewById(R.id.layout3D));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("City Hall"));
        // Each action needs a new tap, and tapStation checks that the tap opened a new dialog.
        click(tapStation(activity, map, 500, 360).findViewById(R.id.layoutTime));
        Intent timetable = nextStarted(activity);
        assertEquals(TimeTableActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals("1002", timetable.getStringExtra("id"));
        click(tapStation(activity, map, 500, 360).findViewById(R.id.layoutStart));
        assertEquals("City Hall", text(activity, R.id.txtStart));
        // Map point (380, 520) is Seoul Station, 1001. Setting the end while a start is set
        // launches the route search.
        click(tapStation(activity, map, 380, 520).findViewById(R.id.layoutEnd));
        assertEquals("Seoul Station", text(activity, R.id.txtEnd));
        Intent path = nextStarted(activity);
        assertEquals(SearchPathActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("1001", path.getStringExtra("endId"));
    }

    @Test
    public void searchFiltersPicksAndSetsStartAndEnd() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Language", 0).edit().putString("myLanguage", "ko").commit();
        StationActivity activity = openStation();
        ShadowDialog.getLatestDialog().dismiss();
        SearchView search = activity.findViewById(R.id.searchStation);
        RecyclerView list = activity.findViewById(R.id.recyclerSearchStation);
        MapControlView map = activity.findViewById(R.id.imgStation);

        // "ㅅㅇ" is an initial-consonant query, and it matches one station.
        assertEquals(Arrays.asList("서울역"), type(search, list, "ㅅㅇ"));
        // The star in the first row bookmarks that station straight from the list.
        click(TestEnv.row(list, 0).findViewById(R.id.imgBookmark));
        assertTrue(new StationHelper(activity).selectStation("1001").isBookmark());
        assertEquals(Arrays.asList("을지로입구", "을지로3가", "을지로4가"), type(search, list, "을지로"));
        click(search.findViewById(androidx.appcompat.R.id.search_close_btn));
        assertEquals("", search.getQuery().toString());
        assertEquals(View.GONE, list.getVisibility());

        assertEquals(Arrays.asList("시청", "신촌(경의선)"), type(search, list, "ㅅㅊ"));
        click(TestEnv.row(list, 0));
        // Picking a result centers the map on the station: the station's point, mapped through the
        // matrix, lands within 0.5 px of the view's center.
        float[] cityHall = {500 * density(activity), 360 * density(activity)};
        map.getImageMatrix().mapPoints(cityHall);
        assertEquals(map.getWidth() / 2f, cityHall[0], 0.5f);
        assertEquals(map.getHeight() / 2f, cityHall[1], 0.5f);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutStart));
        assertEquals("시청", text(activity, R.id.txtStart));

        // Clicking txtEnd makes the next pick fill the end instead of the start.
        click(activity.findViewById(R.id.txtEnd));
        type(search, list, "시청");
        click(TestEnv.row(list, 0));
        assertEquals("시청", text(activity, R.id.txtEnd));
        assertEquals("", text(activity, R.id.txtStart));
        // The swap button moves the end into the start and leaves the end empty.
        click(activity.findViewById(R.id.btnTransferLocation));
        assertEquals("시청", text(activity, R.id.txtStart));
        assertEquals("", text(activity, R.id.txtEnd));

        click(activity.findViewById(R.id.txtEnd));
        type(search, list, "회현");
        click(TestEnv.row(list, 0));
        // With a start and an end set, the route search starts with ids 1002 and 1010.
        Intent path = nextStarted(activity);
        assertEquals(SearchPathActivity.class.getName(), path.getComponent().getClassName());
        assertEquals("1002", path.getStringExtra("startId"));
        assertEquals("1010", path.getStringExtra("endId"));

        // Each cancel button clears only its own field.
        click(activity.findViewById(R.id.btnStartCancel));
        assertEquals("", text(activity, R.id.txtStart));
        assertEquals("회현", text(activity, R.id.txtEnd));
        click(activity.findViewById(R.id.btnPathSearchCancel));
        assertEquals("", text(activity, R.id.txtEnd));
        // When both fields are empty, the route bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSearchPath).getVisibility());
    }

    private static StationActivity openStation() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.idle(1500);
        StationActivity activity = (StationActivity) TestEnv.start(shadowOf(splash).getNextStartedActivity());
        TestEnv.idle(100);
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(View view) {
        view.performClick();
        // Each click is followed by running posted tasks, so dialogs and activity starts are in
        // place before the next assert.
        TestEnv.idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String query(Activity activity) {
        return ((SearchView) activity.findViewById(R.id.searchStation)).getQuery().toString();
    }

    private static float density(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /** Types a query and returns the names the list shows. */
    private static List<String> type(SearchView search, RecyclerView list, String text) {
        search.setQuery(text, false);
        TestEnv.idle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestEnv.row(list, i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** Taps map point (x, y) where the view's matrix draws it and returns the menu that opens. */
    private static Dialog tapStation(Activity activity, MapControlView map, int x, int y) {
        // Map coordinates times density give bitmap pixels, and the matrix maps those to view
        // coordinates.
        float[] point = {x * density(activity), y * density(activity)};
        map.getImageMatrix().mapPoints(point);
        // The point must lie inside the view, or the tap would miss the station.
        assertTrue(point[0] >= 0 && point[0] < map.getWidth() && point[1] >= 0 && point[1] < map.getHeight());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(map, point[0], point[1]);
        TestEnv.idle(100);
        Dialog menu = ShadowDialog.getLatestDialog();
        // A new visible StationDialog proves the tap hit a station.
        assertTrue(menu != before && menu instanceof StationDialog && menu.isShowing());
        return menu;
    }

    private static Bitmap bitmap(MapControlView map) {
        return ((BitmapDrawable) map.getDrawable()).getBitmap();
    }

    private static Bitmap decode(Activity activity, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(activity.getResources(), id, options);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event uses downTime and eventTime 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers 100 px apart around (150, 200) spread to 100 * factor px. */
    private static void pinch(View view, float factor) {
        // Pointer index 1 is shifted into the action bits, so the POINTER_DOWN and POINTER_UP
        // events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        // With half = 50 the fingers sit at 100 and 200, which are 100 px apart; the move puts
        // them at 150 ± 50 * factor.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, 50));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50 * factor));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, 50 * factor));
        // The first finger lifts where the move left it: 150 - 50 * factor.
        touch(view, MotionEvent.ACTION_UP, 150 - 50 * factor, 200);
    }

    private static MotionEvent twoFingers(int action, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 150 - half : 150 + half;
            coords[i].y = 200;
        }
        // The event carries two pointers, with the given action, both at y = 200.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
