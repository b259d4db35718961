/*
 * Robolectric tests that start ThreeDimensionActivity for station 1001 and exercise its 3D view
 * and menu. The first test checks the title and the first-visit help dialog. It then renders
 * GisView on the GL that TestEnv.surface gives and checks loading, the scene nodes, a path search
 * and the icons. After that it feeds synthetic touch events and menu clicks, checking the view
 * matrix and the intents they start. The second test starts the activity twice and checks that the
 * second visit opens no new help dialog. Under the "ko" qualifier it also checks that the map menu
 * sends a geo VIEW intent. The start, matrix and touch helpers are shared by both tests.
 */
package com.brivevo.station.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.dialog.HelpDialog;
import com.brivevo.station.gis.GisView;
import com.brivevo.station.gis.Icon;
import com.brivevo.station.gis.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreeDimensionActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests see the same fresh data with station 1001
        // registered under folder SeoulStation.
        TestEnv.reset();
        TestEnv.copyDatabase();
        TestEnv.putStation("1001", "SeoulStation");
    }

    @Test
    public void showsTheStationLoadsDrawsTurnsZoomsAndRunsTheMenu() throws Exception {
        ThreeDimensionActivity activity = start();
        assertEquals("Seoul Station", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);

        GisView gis = activity.findViewById(R.id.gisView);
        GL10 gl = TestEnv.surface(gis);
        assertEquals(1, gis.nLoad);
        assertEquals(13, gis.gData.getSceneList().size());
        // This is assertEquals(message, expected, actual) on booleans: a node has an empty texture
        // name exactly when its texture handle is 0. The node's m_objCode is the failure message.
        for (Node node : gis.gData.getSceneList()) {
            assertEquals(node.m_objCode, node.m_texName.isEmpty(), node.m_nTex == 0);
        }
        // Searching from x = -16 to x = -8 with the flag false must give length 8, the straight
        // distance along x, within 0.001.
        assertEquals(8, gis.gData.PathSearch(new float[]{-16, 0, 0}, new float[]{-8, 0, 0}, false), 0.001);
        TestEnv.idle(600);
        assertEquals(2, gis.nLoad);
        // A frame has to be drawn before listNode and listIcon hold the 13 nodes and 3 icons
        // checked next.
        gis.onDrawFrame(gl);
        assertEquals(13, gis.listNode.size());
        assertEquals(3, gis.listIcon.size());
        // Every icon needs a nonzero texture handle and a positive width (max x above min x); its
        // texture path is the failure message.
        for (Icon icon : gis.listIcon) {
            assertTrue(icon.getTexPath(), icon.getTex() != 0 && icon.getMaxX() > icon.getMinX());
        }

        float[][] initial = matrix(gis);
        // One finger dragged 250 px along x (100 to 350) at y = 400 must change entry [0][0], so a
        // drag rotates the view.
        touch(gis, MotionEvent.ACTION_DOWN, 100);
        touch(gis, MotionEvent.ACTION_MOVE, 350);
        touch(gis, MotionEvent.ACTION_UP, 350);
        float[][] turned = matrix(gis);
        assertNotEquals(initial[0][0], turned[0][0], 0.01);
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT puts pointer index 1 into the action, so
        // POINTER_DOWN and POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pinch: the fingers start 80 px apart (200, 280) and end 160 px apart (160, 320). The
        // spread grows by 80, the test expects entry [2][3] to rise by 40, and row 0 must not
        // change, so the spread zooms without turning.
        touch(gis, MotionEvent.ACTION_DOWN, 200);
        touch(gis, MotionEvent.ACTION_POINTER_DOWN | second, 200, 280);
        touch(gis, MotionEvent.ACTION_MOVE, 160, 320);
        touch(gis, MotionEvent.ACTION_POINTER_UP | second, 160, 320);
        touch(gis, MotionEvent.ACTION_UP, 160);
        assertEquals(turned[2][3] + 40, gis.mMatrix.mMatrix[2][3], 0.01);
        assertArrayEquals(turned[0], gis.mMatrix.mMatrix[0], 0.0001f);

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_more, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMenu).getVisibility());
        // menuInit must restore every entry of the matrix saved before any gesture.
        activity.findViewById(R.id.menuInit).performClick();
        assertArrayEquals(initial, gis.mMatrix.mMatrix);
        activity.findViewById(R.id.menuTimetable).performClick();
        Intent timetable = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeTableActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals("1001", timetable.getStringExtra("id"));
        assertEquals("Seoul Station", timetable.getStringExtra("name"));
        activity.findViewById(R.id.menuMap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1001", map.getStringExtra("stationId"));
        // menuHelp must create a new dialog rather than reshow the one from the first visit, and
        // that new dialog must be showing.
        Dialog firstHelp = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.menuHelp).performClick();
        assertNotEquals(firstHelp, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterVisitSkipsTheHelpAndKoreanShowsTheMapThroughAGeoIntent() throws Exception {
        // The first start shows the help dialog. If the latest dialog is still that same one after
        // the second start, the repeat visit opened no help.
        start().finish();
        Dialog firstHelp = ShadowDialog.getLatestDialog();
        // With the "ko" qualifier the title is the Korean name, and menuMap sends ACTION_VIEW with
        // a geo URI instead of starting GoogleMapActivity.
        RuntimeEnvironment.setQualifiers("ko");
        ThreeDimensionActivity activity = start();
        assertEquals(firstHelp, ShadowDialog.getLatestDialog());
        assertEquals("서울역", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        activity.findViewById(R.id.menuMap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:37.5547,126.9707", map.getDataString());
    }

    /**
     * Each row is cloned because copying only the outer array would still share rows with the live
     * matrix, which later gestures change in place.
     */
    private static float[][] matrix(GisView gis) {
        float[][] copy = new float[4][];
        for (int i = 0; i < 4; i++) copy[i] = gis.mMatrix.mMatrix[i].clone();
        return copy;
    }

    /**
     * setup() drives the activity through create, start and resume with extra "id" = "1001". The
     * 10 ms idle then lets posted startup work run before the caller checks anything.
     */
    private static ThreeDimensionActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeDimensionActivity.class).putExtra("id", "1001");
        ThreeDimensionActivity activity = Robolectric.buildActivity(ThreeDimensionActivity.class, intent).setup().get();
        TestEnv.idle(10);
        return activity;
    }

    /** One touch event with a finger at each x, all on the line y = 400. */
    private static void touch(View view, int action, float... xs) {
        // Pointer ids equal their index, so the second finger keeps id 1 through the POINTER_DOWN,
        // MOVE and POINTER_UP events of the pinch.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 400;
        }
        // Down time and event time are both now. The trailing arguments are meta state, button
        // state, x and y precision of 1, device id, edge flags, source and flags.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
