package com.brivevo.station.gis;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.activity.ThreeDimensionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GisViewTest {
    private ThreeDimensionActivity activity;
    private GisView gis;

    @Test
    public void pathSearchTakesNearestSameNamedPlaceAndCheapestRoute() throws Exception {
        open();
        // Both toilets read "Toilet": the one next to exit 2 (point 12 -> 15, 8.602 / 3) wins
        // over the first-listed one across the station.
        assertEquals("2m   ", route("Toilet", "facility", "Exit 2", "exit"));
        assertArrayEquals(new float[]{16, 5, 14}, gis.pathS, 0);
        // A platform direction routes from the nearest car on its side: 5-4 (point 5 -> 9, 11.18 / 3).
        assertEquals("3m   ", route("To Hoehyeon", "direction", "Ticket Office", "facility"));
        assertArrayEquals(new float[]{8, 0, 1}, gis.pathS, 0);

        // 1-1 (point 1) to 10-4 (point 3): direct 40, flat detour 10 + 10, stairs 15 + 15 at a
        // third each: the stairs win.
        gis.gData.LoadPathInfo(new BufferedReader(new StringReader("4\n"
                + "1 -16 0 0 m 10 40 15\n"
                + "2 0 0 0 10 m 10 m\n"
                + "3 16 0 0 40 10 m 15\n"
                + "4 0 5 0 15 m 15 m\n")));
        assertEquals("10m   ", route("To City Hall 1-1", "car", "To Hoehyeon 10-4", "car"));
    }

    /** Picks start and end in the picker (the find button, or the start field once a route is shown). */
    private String route(String start, String startType, String end, String endType) {
        View find = activity.findViewById(R.id.btnFind);
        (find.getVisibility() == View.VISIBLE ? find : activity.findViewById(R.id.txtStart)).performClick();
        TestEnv.idle(200);
        Intent picked = new Intent().putExtra("type", "navigation")
                .putExtra("startName", start).putExtra("startType", startType)
                .putExtra("endName", end).putExtra("endType", endType);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        return ((TextView) activity.findViewById(R.id.txtNaviLen)).getText().toString();
    }

    private void open() throws Exception {
        TestEnv.reset();
        TestEnv.copyDatabase();
        TestEnv.putStation("1001", "SeoulStation");
        activity = (ThreeDimensionActivity) TestEnv.start(
                new Intent(RuntimeEnvironment.getApplication(), ThreeDimensionActivity.class).putExtra("id", "1001"));
        gis = activity.findViewById(R.id.gisView);
        TestEnv.surface(gis);
        TestEnv.idle(600);
    }
}
