package com.brivevo.station.gis;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.activity.ThreeDimensionActivity;
import com.brivevo.station.icon.MatrixTrackingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GisViewTest {
    private ThreeDimensionActivity activity;
    private GisView gis;
    private GL10 gl;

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

    /**
     * A route search on the UI thread while the GL thread is loading the icon textures of the
     * last one: every icon of the new route still gets its texture.
     */
    @Test
    public void routeSearchDuringIconLoadKeepsEveryIconTexture() throws Exception {
        open();
        route("Toilet", "facility", "Exit 2", "exit");
        CountDownLatch loading = new CountDownLatch(1), searched = new CountDownLatch(1);
        GL10 waiting = new MatrixTrackingGL((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures") && loading.getCount() > 0) {
                        loading.countDown();
                        searched.await(300, TimeUnit.MILLISECONDS);
                    }
                    return method.invoke(gl, args);
                }));
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread glThread = new Thread(() -> {
            try {
                gis.onDrawFrame(waiting);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        glThread.start();
        loading.await();
        gis.getSearchPath("Ticket Office", "Exit 2");
        searched.countDown();
        glThread.join();
        assertNull(failure.get());
        gis.onDrawFrame(gl);
        for (Icon icon : gis.listAddIcon) assertNotEquals(icon.getTexPath() + icon.getRes(), 0, icon.getTex());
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
        gl = TestEnv.surface(gis);
        TestEnv.idle(600);
    }
}
