/*
 * Drives the route screen under Robolectric against the station database that TestEnv copies in,
 * checking the summary, the leg list, the map markers and the failure notice. Each test opens
 * SearchPathActivity with an intent carrying "startId" and "endId", then waits until txtTime fills
 * or a snackbar appears before it reads any views. The failure cases change the http.proxyPort
 * system property so the route request meets a closed port or a silent socket. Each of those cases
 * restores the saved value in a finally block, because later code in the same JVM reads the same
 * property. Drawables are compared by bitmap pixels, and marker positions are read from the
 * translation of each ImageView's matrix.
 */
package com.brivevo.station.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.view.MapControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchPathActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reset comes before the copy, so every test gets a fresh copy of the database in
        // TestEnv's clean state.
        TestEnv.reset();
        TestEnv.copyDatabase();
    }

    @Test
    public void routeShowsBothTabsAndMapMarkersThatFollowTheMap() throws Exception {
        SearchPathActivity activity = start("1006", "1010");
        // Fewest stations: 을지로입구 -2-> 시청 -1-> 서울역 -4-> 회현, 3 stops, 2 transfers, 720 s.
        assertSummary(activity, "13", "3", "2", "1250", "1350");
        // The start icon takes the line of the first leg (2) and the end icon the line of the last
        // leg (4).
        assertSame(activity, R.drawable.time_line2_dot, activity.findViewById(R.id.imgStart));
        assertSame(activity, R.drawable.time_line4_dot, activity.findViewById(R.id.imgEnd));
        RecyclerView legs = activity.findViewById(R.id.recyclerSearchPath);
        // There is one row per ride, so two transfers give three rows.
        assertEquals(3, legs.getChildCount());
        assertLeg(activity, legs.getChildAt(0), "Euljiro 1-ga", "City Hall", "City Hall", 1, "3-1");
        assertLeg(activity, legs.getChildAt(1), "City Hall", "Seoul Station", "Seoul Station", 1, "4-2");
        // Only the last leg passes null as its door, so only that leg's transfer block is hidden.
        assertLeg(activity, legs.getChildAt(2), "Seoul Station", "Hoehyeon", "Hoehyeon", 1, null);

        // Fewest transfers: 을지로입구 -2-> 동대문역사문화공원 -4-> 회현, 6 stops, 1 transfer, 900 s.
        activity.findViewById(R.id.layoutMinTransfer).performClick();
        // The new result arrives asynchronously, so the test waits until the time starts with "16"
        // rather than the old "13". The extra idle lets the RecyclerView rebind its rows.
        TestEnv.waitUntil(() -> text(activity, R.id.txtTime).startsWith("16"));
        TestEnv.idle(100);
        assertSummary(activity, "16", "6", "1", "1350", "1450");
        assertEquals(2, legs.getChildCount());
        assertLeg(activity, legs.getChildAt(0), "Euljiro 1-ga", "Dongdaemun History & Culture Park", "Euljiro 3-ga", 3, "6-2");
        assertLeg(activity, legs.getChildAt(1), "Dongdaemun History & Culture Park", "Hoehyeon", "Chungmuro", 3, null);

        // The map: start, two plain stops, one transfer marker for the pair at 205, two stops, end.
        View button = activity.findViewById(R.id.btnSearchPath);
        // The first click on the button switches to the map: layoutMarker shows and the scroll
        // view is gone.
        button.performClick();
        TestEnv.idle(100);
        ViewGroup markers = activity.findViewById(R.id.layoutStation);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMarker).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutScrollView).getVisibility());
        int[] kinds = {R.drawable.ic_startmap_en, R.drawable.ic_node_normal, R.drawable.ic_node_normal,
                R.drawable.ic_node_transfer, R.drawable.ic_node_normal, R.drawable.ic_node_normal, R.drawable.ic_endmap_en};
        // There is one marker for the start and one for each of the six stops, so seven in all,
        // with the last stop drawn as the end icon.
        assertEquals(kinds.length, markers.getChildCount());
        for (int i = 0; i < kinds.length; i++) assertSame(activity, kinds[i], (ImageView) markers.getChildAt(i));

        // A drag on the map moves every marker with it.
        ImageView start = (ImageView) markers.getChildAt(0);
        // Only the difference matters, so the start marker's translation is read before and after
        // the drag.
        float[] before = translation(start);
        // A drag from (100, 100) to (180, 140) moves the finger by (80, 40), and the marker must
        // shift by exactly that amount.
        drag(activity.findViewById(R.id.imgStation), 100, 100, 180, 140);
        float[] after = translation(start);
        assertEquals(80f, after[0] - before[0], 0.01f);
        assertEquals(40f, after[1] - before[1], 0.01f);

        // The second click removes every marker and brings back the scroll view and the route
        // layout.
        button.performClick();
        assertEquals(0, markers.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutScrollView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRoute).getVisibility());
    }

    @Test
    public void noAnswerFromTheHostShowsTheNotice() throws Exception {
        // The host knows no station with this id: it answers with an error and no "result".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, SQLiteDatabase.OPEN_READWRITE);
        // The database is edited before the screen opens, so the request for station 1014 carries
        // path id 9999.
        db.execSQL("UPDATE STATION SET STATION_PATH_ID=? WHERE STATION_ID=?", new Object[]{9999, "1014"});
        db.close();
        assertNotice(start("1014", "1010"));

        // The host cannot be reached at all.
        String port = System.getProperty("http.proxyPort");
        // Nothing listens on port 1, so the connection is refused at once.
        System.setProperty("http.proxyPort", "1");
        try {
            assertNotice(start("1006", "1010"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // A host that takes the request and never answers: the screen opens at once, without a
        // route, and gives the notice when the connection drops.
        SearchPathActivity activity;
        // ServerSocket(0) takes a free port. Its backlog accepts the connection, but nothing ever
        // reads or answers it. Closing the socket at the end of the try drops the pending request,
        // and that is what triggers the notice awaited below.
        try (ServerSocket stalled = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            activity = (SearchPathActivity) TestEnv.start(intent("1006", "1010"));
            // No snackbar appears yet, which shows that the screen opened without blocking on the
            // stalled request.
            assertEquals(List.of(), TestEnv.snackbars(activity));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        TestEnv.waitUntil(() -> !TestEnv.snackbars(activity).isEmpty());
        assertNotice(activity);
    }

    private static Intent intent(String startId, String endId) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchPathActivity.class).putExtra("startId", startId).putExtra("endId", endId);
    }

    /** Opens the screen and waits for its first answer: a route or the notice. */
    private static SearchPathActivity start(String startId, String endId) throws Exception {
        SearchPathActivity activity = (SearchPathActivity) TestEnv.start(intent(startId, endId));
        // Either outcome ends the wait, so the same helper serves both route tests and notice
        // tests.
        TestEnv.waitUntil(() -> !text(activity, R.id.txtTime).isEmpty() || !TestEnv.snackbars(activity).isEmpty());
        TestEnv.idle(100);
        return activity;
    }

    private static void assertNotice(SearchPathActivity activity) {
        assertEquals("일부 구간의 운행이 종료되어 도착지까지의 경로를 조회할 수 없습니다.", TestEnv.snackbars(activity).get(0));
        // After a failure the summary stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.txtTime)).getText().toString());
        // The map button on an empty result toggles without markers and back.
        activity.findViewById(R.id.btnSearchPath).performClick();
        activity.findViewById(R.id.btnSearchPath).performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layoutStation)).getChildCount());
    }

    private static void assertSummary(SearchPathActivity a, String minutes, String stations, String transfers, String card, String cash) {
        // Each value is joined to its unit string with no space; only the cash line has a leading
        // label and a space.
        assertEquals(minutes + a.getString(R.string.strMinute), text(a, R.id.txtTime));
        assertEquals(stations, text(a, R.id.txtCountStation));
        assertEquals(transfers, text(a, R.id.txtTransfer));
        assertEquals(card + a.getString(R.string.strWon), text(a, R.id.txtFareCard));
        assertEquals(a.getString(R.string.strCash) + " " + cash + a.getString(R.string.strWon), text(a, R.id.txtFareCash));
    }

    /** One leg: its ends, the next station with the stop count, and the quick-transfer door (null: no transfer). */
    private static void assertLeg(Context c, View leg, String from, String to, String next, int stops, String door) {
        assertEquals(from, text(leg, R.id.txtStartStation));
        assertEquals(to, text(leg, R.id.txtEndStation));
        // For example: "City Hall" + " " + strDirection + "(" + 1 + strCountStation + ")".
        assertEquals(next + " " + c.getString(R.string.strDirection) + "(" + stops + c.getString(R.string.strCountStation) + ")",
                text(leg, R.id.txtStartContent));
        if (door == null) {
            assertEquals(View.GONE, leg.findViewById(R.id.layoutTransfer).getVisibility());
        } else {
            assertEquals(View.VISIBLE, leg.findViewById(R.id.layoutTransfer).getVisibility());
            assertEquals(c.getString(R.string.strRapidTransfer) + " " + door + " " + c.getString(R.string.strDoor), text(leg, R.id.txtEndContent));
            // Every transfer the tests check shows a walk of 4 minutes.
            assertEquals(c.getString(R.string.strWalk) + " 4" + c.getString(R.string.strMinute), text(leg, R.id.txtTransferTime));
        }
    }

    private static String text(Object parent, int id) {
        // The parent is either a leg row or the activity itself, so one helper reads text from
        // both.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((SearchPathActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void assertSame(Context c, int resId, ImageView view) {
        // The drawable does not keep its resource id, so the test decodes the expected resource
        // and compares pixels with sameAs.
        Bitmap expected = ((BitmapDrawable) c.getResources().getDrawable(resId)).getBitmap();
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
    }

    private static float[] translation(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Only the translation entries of the 3x3 matrix are returned, as {x, y}.
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    private static void drag(MapControlView map, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t. Their rising event times make this a single gesture
        // with a move in it.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
