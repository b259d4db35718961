/*
 * Checks the order in which the back key works on the station screen. The first press closes an
 * open drawer, the next hides the search results, and the one after that shows the strExitApp
 * snackbar. Only a further press within two seconds of that snackbar finishes the activity.
 * pressBack sends a full key press and then advances the drawer's slide frame by frame.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationActivityBackTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void backClosesDrawerThenResultsThenLeavesOnSecondPressWithinTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity station = TestEnv.start(shadowOf(splash).getNextStartedActivity());
        TestEnv.idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.idle(0);

        DrawerLayout drawer = station.findViewById(R.id.drawer_layout);
        View results = station.findViewById(R.id.recyclerSearchStation);
        ((SearchView) station.findViewById(R.id.searchStation)).setQuery("시청", false);
        // Passing false opens the drawer without animation, so it is already open at the assert.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, results.getVisibility());

        pressBack(station, drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, results.getVisibility());

        pressBack(station, drawer);
        assertEquals(View.GONE, results.getVisibility());
        // Hiding the results shows no snackbar yet.
        assertEquals(List.of(), TestEnv.snackbars(station));

        pressBack(station, drawer);
        assertEquals(station.getString(R.string.strExitApp), TestEnv.snackbars(station).get(0));
        assertFalse(station.isFinishing());

        // Waiting past the two-second window makes the next press count as a first press again, so
        // only the press after it finishes the activity.
        Thread.sleep(2100); // the interval is read from System.currentTimeMillis(), the real clock here
        pressBack(station, drawer);
        assertFalse(station.isFinishing());
        pressBack(station, drawer);
        assertTrue(station.isFinishing());
    }

    /** The back key as the window delivers it, then lets the drawer's slide run frame by frame. */
    private static void pressBack(Activity station, DrawerLayout drawer) {
        // Both halves of the key press are sent, as the window would send them.
        station.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        station.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 40 frames of 16 ms give about 640 ms, and computeScroll advances the drawer's slide one
        // step per frame.
        for (int frame = 0; frame < 40; frame++) {
            TestEnv.idle(16);
            drawer.computeScroll();
        }
    }
}
