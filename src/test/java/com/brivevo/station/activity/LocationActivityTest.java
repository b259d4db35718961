/*
 * Tests the place picker opened for station 1001 with the start field focused. Its indoor fragment
 * lists places by tab, and some exit rows offer a VR view. Picking a start moves focus to the end
 * field, and the outdoor fragment supplies an outside end. The find button finishes with a
 * navigation result carrying each point's name, type and indoor flag. The other tests check
 * refusal with the strInputStation or strEqualsStation snackbar for a missing point, equal points,
 * or text typed without picking a place.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * A new picker is started for each test in setUp.
     */
    private LocationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.copyDatabase();
        // The picker as the 3D view's find button opens it for Seoul Station, no point set yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra("id", "1001").putExtra("isStartFocus", true);
        activity = (LocationActivity) TestEnv.start(intent);
        TestEnv.idle(100);
    }

    @Test
    public void picksIndoorStartAndOutdoorEndForNavigation() throws Exception {
        View in = activity.inStationFragment.getView();
        // The default indoor list; layoutFacility and layoutExit switch it to other place kinds.
        assertEquals(List.of("To City Hall", "To Hoehyeon"), names(in));
        in.findViewById(R.id.layoutFacility).performClick();
        assertEquals(List.of("Toilet", "Elevator", "Ticket Office"), names(in));
        in.findViewById(R.id.layoutExit).performClick();
        assertEquals(List.of("Exit 1", "Exit 2", "Exit 3"), names(in));
        RecyclerView list = in.findViewById(R.id.recyclerLocation);
        // Only the first exit has a visible VR button. Its click starts VirtualRealityActivity
        // with that exit's image name in the around extra.
        assertEquals(View.VISIBLE, TestEnv.row(list, 0).findViewById(R.id.btnVR).getVisibility());
        assertEquals(View.GONE, TestEnv.row(list, 1).findViewById(R.id.btnVR).getVisibility());
        TestEnv.row(list, 0).findViewById(R.id.btnVR).performClick();
        Intent vr = shadowOf(activity).getNextStartedActivity();
        assertEquals(VirtualRealityActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals("seoulstation_exit1.jpg", vr.getStringExtra("around"));

        in.findViewById(R.id.layoutPlatformNum).performClick();
        // With start focused, row 0 of the layoutPlatformNum tab fills inputStart. Focus then
        // moves to inputEnd, and the indoor list shows the exits again.
        TestEnv.row(list, 0).performClick();                  // start: car To City Hall 1-1
        TextView end = activity.findViewById(R.id.inputEnd);
        assertEquals("To City Hall 1-1", ((TextView) activity.findViewById(R.id.inputStart)).getText().toString());
        assertTrue(end.isFocused());
        assertEquals(List.of("Exit 1", "Exit 2", "Exit 3"), names(in));

        View out = activity.outStationFragment.getView();
        assertEquals(List.of("Sungnyemun Gate", "Seoullo Skygarden"), names(out));
        TestEnv.row(out.findViewById(R.id.recyclerLocation), 0).performClick();   // end: a place outside
        assertEquals("Sungnyemun Gate", end.getText().toString());

        activity.findViewById(R.id.btnFind).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("navigation", result.getStringExtra("type"));
        assertEquals("To City Hall 1-1", result.getStringExtra("startName"));
        assertEquals("car", result.getStringExtra("startType"));
        // The defaults of getBooleanExtra are the opposite of the expected values, so a missing
        // extra fails the assertion.
        assertTrue(result.getBooleanExtra("startIndoor", false));
        assertEquals("Sungnyemun Gate", result.getStringExtra("endName"));
        assertEquals("tour", result.getStringExtra("endType"));
        assertFalse(result.getBooleanExtra("endIndoor", true));
    }

    @Test
    public void refusesMissingOrEqualPoints() throws Exception {
        View in = activity.inStationFragment.getView();
        RecyclerView list = in.findViewById(R.id.recyclerLocation);
        // Row 0 of the default list sets only the start. Find then reports strInputStation because
        // the end is empty.
        TestEnv.row(list, 0).performClick();
        activity.findViewById(R.id.btnFind).performClick();
        assertTrue(TestEnv.snackbars(activity).contains(activity.getString(R.string.strInputStation)));
        in.findViewById(R.id.layoutPlatform).performClick();
        // The layoutPlatform tab's row 0 is the same place as the start, now picked as the end.
        // Find reports strEqualsStation, and the picker stays open.
        TestEnv.row(list, 0).performClick();
        activity.findViewById(R.id.btnFind).performClick();
        assertTrue(TestEnv.snackbars(activity).contains(activity.getString(R.string.strEqualsStation)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void typedTextWithoutAPickedPlaceCountsAsMissing() throws Exception {
        ((TextView) activity.findViewById(R.id.inputStart)).setText("Exit 1");
        ((TextView) activity.findViewById(R.id.inputEnd)).setText("Exit 2");
        activity.findViewById(R.id.btnFind).performClick();
        assertTrue(TestEnv.snackbars(activity).contains(activity.getString(R.string.strInputStation)));
        assertFalse(activity.isFinishing());
    }

    /**
     * Collects the txtName text of every row in the page's list, in adapter order.
     */
    private static List<String> names(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerLocation);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestEnv.row(list, i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }
}
