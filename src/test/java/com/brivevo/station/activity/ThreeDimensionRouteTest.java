/*
 * Robolectric tests of the route features of ThreeDimensionActivity. Each test first calls open,
 * which prepares fresh data and registers the station. It starts the activity, makes the GisView
 * surface, waits until nLoad is 2, draws a frame, then dismisses the first-visit help and resets
 * ShadowDialog. Pickers are not run on their own: the test reads the intent the activity started
 * for a result and hands a prepared or captured intent back through receiveResult. The checks
 * cover the route panel texts, markers, step list, playback and the ways to reset it. They also
 * cover the location marker, the safety-equipment dialog with its route to an exit, and a station
 * without maps refusing both.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.gis.GisView;
import com.brivevo.station.gis.Icon;
import com.brivevo.station.gis.Node;
import com.brivevo.station.model.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreeDimensionRouteTest {
    /**
     * Set only by open and read by the text, markers and node helpers, so every test has to call
     * open first.
     */
    private ThreeDimensionActivity activity;
    private GisView gis;
    private GL10 gl;

    @Test
    public void findsRouteBetweenPickedPlacesAndPlaysTheWalk() throws Exception {
        open("1001", "SeoulStation");
        // btnFind starts LocationActivity for a result, passing the station id.
        activity.findViewById(R.id.btnFind).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("1001", pick.getStringExtra("id"));
        // As LocationActivity returns it: car To City Hall 1-1 inside, a place outside by exit 1.
        Intent picked = new Intent().putExtra("type", "navigation")
                .putExtra("startName", "To City Hall 1-1").putExtra("startIndoor", true).putExtra("startType", "car")
                .putExtra("endName", "Sungnyemun Gate").putExtra("endIndoor", false).putExtra("endType", "tour");
        // RESULT_OK with type "navigation" makes the activity compute the route between the named
        // start and end and fill the route panel.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);

        // path.dat points 1-2-3-8-11-14: 4 + 4 + 11.18 / 3 + 8.246 + 8.602 / 3 = 22.8
        assertEquals("22m   ", text(R.id.txtNaviLen));
        // The 22.8 m route is shown as "22m" above, so the length is cut to whole metres rather
        // than rounded. Time and calories come out as 1 min and 1kcal.
        assertEquals("1 min", text(R.id.txtNaviTime));
        assertEquals("1kcal", text(R.id.txtNaviCal));
        // The outdoor end gets no marker under its own name; the exit it is reached through, Exit
        // 1, is marked instead.
        assertEquals(List.of("To City Hall 1-1", "Exit 1"), markers());
        List<String> steps = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.listNavigationInfo);
        // Each step row is bound through TestEnv.row and read as "direction distance". The first
        // row is Start, the last is End, and an up-stairs step and a right-turn step lie somewhere
        // between.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TestEnv.row(list, i);
            steps.add(((TextView) row.findViewById(R.id.txtDirection)).getText() + " " + ((TextView) row.findViewById(R.id.txtDistance)).getText());
        }
        assertEquals("Start To City Hall 1-1", steps.get(0));
        assertEquals("End Sungnyemun Gate", steps.get(steps.size() - 1));
        assertTrue(steps.toString(), steps.stream().anyMatch(s -> s.startsWith(activity.getString(R.string.strUpStairs))));
        assertTrue(steps.toString(), steps.stream().anyMatch(s -> s.startsWith(activity.getString(R.string.strTurnRight))));

        SeekBar seek = activity.findViewById(R.id.seekBar);
        // Play starts the walk. After 400 ms and a frame the seek bar must be at 10 or more, the
        // animation view must be visible, and the info texts must show a distance in metres and
        // the total-distance label.
        activity.findViewById(R.id.btnPlay).performClick();
        TestEnv.idle(400);
        gis.onDrawFrame(gl);
        assertTrue(seek.getProgress() >= 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.naviAnimationView).getVisibility());
        assertTrue(text(R.id.txtNavigationInfo).endsWith("m"));
        assertTrue(text(R.id.txtTotalDistance).startsWith(activity.getString(R.string.strTotalDistance) + " : "));

        // A second btnPlay click pauses: progress stays put over another 400 ms and the animation
        // view is hidden.
        activity.findViewById(R.id.btnPlay).performClick();          // pause
        int paused = seek.getProgress();
        TestEnv.idle(400);
        assertEquals(paused, seek.getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.naviAnimationView).getVisibility());

        // btnInit drops the route: the navigation panel hides, the stop panel shows, and btnInit
        // hides itself.
        activity.findViewById(R.id.btnInit).performClick();          // reset
        assertEquals(View.GONE, activity.findViewById(R.id.layoutNavigation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutStop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnInit).getVisibility());

        // Back on the route panel reopens the picker and stays.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back must not finish the activity. After 200 ms the picker has been started again, and
        // the same result is delivered to build the route anew.
        assertFalse(activity.isFinishing());
        TestEnv.idle(200);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // A tap on the start field or the reset menu during playback ends it: the next route's play starts.
        for (int reset : new int[]{R.id.txtStart, R.id.menuInit}) {
            // For txtStart the tap alone restarts the picker. For menuInit the picker has to be
            // opened with btnFind. Either way a new route can be played, and btnInit clears it for
            // the next round.
            activity.findViewById(R.id.btnPlay).performClick();
            activity.findViewById(reset).performClick();
            TestEnv.idle(200);
            if (reset == R.id.menuInit) activity.findViewById(R.id.btnFind).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
            activity.findViewById(R.id.btnPlay).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.naviAnimationView).getVisibility());
            activity.findViewById(R.id.btnInit).performClick();
        }
    }

    @Test
    public void setsLocationFromStationMapThenShowsRouteToNearestExit() throws Exception {
        open("1001", "SeoulStation");
        // menuLocation starts StationMapActivity for a result with the station id.
        activity.findViewById(R.id.menuLocation).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("1001", pick.getStringExtra("id"));
        // TestEnv.start runs the captured intent as a real activity, so its list of this station's
        // two maps can be read and clicked.
        StationMapActivity maps = (StationMapActivity) TestEnv.start(pick);
        RecyclerView list = maps.findViewById(R.id.recyclerMap);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Concourse", ((TextView) TestEnv.row(list, 0).findViewById(R.id.textMap)).getText().toString());
        TestEnv.row(list, 0).performClick();
        Intent show = shadowOf(maps).getNextStartedActivityForResult().intent;
        // Row 0, Concourse, starts MapActivity with map "seoulstation_map1", and its image is
        // decoded as RGB_565.
        assertEquals("seoulstation_map1", show.getStringExtra("map"));
        MapActivity map = (MapActivity) TestEnv.start(show);
        assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) ((ImageView) map.findViewById(R.id.imgMap)).getDrawable()).getBitmap().getConfig());
        // item_select sets RESULT_OK. Fed back to StationMapActivity, that result makes it answer
        // with type "mapPosition" and the chosen POI under "selectLocation".
        shadowOf(map).clickMenuItem(R.id.item_select);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        shadowOf(maps).receiveResult(show, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        Intent chosen = shadowOf(maps).getResultIntent();
        assertEquals("mapPosition", chosen.getStringExtra("type"));
        POI concourse = (POI) chosen.getSerializableExtra("selectLocation");
        // That answer reaches the 3D activity with StationMapActivity's own result code.
        shadowOf(activity).receiveResult(pick, shadowOf(maps).getResultCode(), chosen);

        // The location fills the start field and sets the initial camera to the POI's camera. It
        // adds one named marker, Concourse, and the last added icon uses icon_start.
        assertEquals("Concourse", text(R.id.txtStart));
        assertEquals(concourse.getCamera(), gis.gData.getInitView());
        assertEquals(List.of("Concourse"), markers());
        assertEquals(R.drawable.icon_start, gis.listAddIcon.get(gis.listAddIcon.size() - 1).getRes());

        activity.findViewById(R.id.menuLocation).performClick();    // clears it
        // Clicking menuLocation while a location is set removes it and shows strDeleteLocation.
        // The next click starts the picker again, and the same answer is delivered.
        assertTrue(TestEnv.snackbars(activity).contains(activity.getString(R.string.strDeleteLocation)));
        assertEquals(List.of(), markers());
        activity.findViewById(R.id.menuLocation).performClick();    // and sets it again
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);

        // Each equipment button toggles, and the confirm button counts the picks: extinguisher
        // plus hydrant is 2, and hydrant again leaves 1. Confirming closes the dialog.
        activity.findViewById(R.id.menuSafe).performClick();
        Dialog safe = ShadowDialog.getLatestDialog();
        safe.findViewById(R.id.btnExtinguisher).performClick();
        safe.findViewById(R.id.btnHydrant).performClick();
        CounterFab confirm = safe.findViewById(R.id.btnPositive);
        assertEquals(2, confirm.getCount());
        safe.findViewById(R.id.btnHydrant).performClick();
        assertEquals(1, confirm.getCount());
        confirm.performClick();
        assertFalse(safe.isShowing());

        // Concourse -> point 10 -> 13 -> 16 (exit 3): 5 + 7.81 / 3 = 7.6
        assertTrue(gis.isSafeSearch);
        // With the location set, confirming searches a route to the nearest exit, Exit 3. The 7.6
        // m route shows as "7m". After a frame, node fire1 has transparency 1.0 and fire2 has 0.0.
        assertEquals("Exit 3", text(R.id.txtEnd));
        assertEquals("7m   ", text(R.id.txtNaviLen));
        gis.onDrawFrame(gl);
        assertEquals(1.0f, node("fire1").m_fTransparency, 0);
        assertEquals(0.0f, node("fire2").m_fTransparency, 0);
    }

    @Test
    public void stationWithoutMapsHasNoLocationOrSafeRoute() throws Exception {
        // Station 1002, folder CityHall, has no maps, so menuSafe shows strSafeBuild and opens no
        // dialog.
        open("1002", "CityHall");
        activity.findViewById(R.id.menuSafe).performClick();
        assertTrue(TestEnv.snackbars(activity).contains(activity.getString(R.string.strSafeBuild)));
        // null is expected because open reset ShadowDialog after dismissing the help.
        assertEquals(null, ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.menuLocation).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // StationMapActivity finishes at once. Passing its result on gives the strDataBuilding
        // snackbar and leaves the start field empty.
        StationMapActivity maps = (StationMapActivity) TestEnv.start(pick);
        assertTrue(maps.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertTrue(TestEnv.snackbars(activity).contains(activity.getString(R.string.strDataBuilding)));
        assertEquals("", text(R.id.txtStart));
    }

    /** Opens a downloaded station's 3D view as StationActivity does and lets GisView load on a plain GL. */
    private void open(String id, String folder) throws Exception {
        // Each call rebuilds the data, so one test can open another station.
        TestEnv.reset();
        TestEnv.copyDatabase();
        TestEnv.putStation(id, folder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeDimensionActivity.class).putExtra("id", id);
        activity = (ThreeDimensionActivity) TestEnv.start(intent);
        gis = activity.findViewById(R.id.gisView);
        gl = TestEnv.surface(gis);
        // Waits 600 ms for loading to reach nLoad 2, then draws one frame so listNode and the icon
        // lists are filled.
        TestEnv.idle(600);
        assertEquals(2, gis.nLoad);
        gis.onDrawFrame(gl);
        ShadowDialog.getLatestDialog().dismiss();                   // the first visit's help
        // After the reset, getLatestDialog returns only dialogs opened later, so tests see just
        // their own dialogs.
        ShadowDialog.reset();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Names of the named markers on the map (exit icons have none). */
    private List<String> markers() {
        List<String> names = new ArrayList<>();
        // Icons with empty names, such as exits, are skipped.
        for (Icon icon : gis.listAddIcon) if (!icon.getName().isEmpty()) names.add(icon.getName());
        return names;
    }

    private Node node(String name) {
        // Linear search by m_objCode; a name with no node gives null.
        for (Node node : gis.listNode) if (node.m_objCode.equals(name)) return node;
        return null;
    }
}
