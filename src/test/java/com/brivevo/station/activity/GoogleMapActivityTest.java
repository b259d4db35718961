/*
 * Starts GoogleMapActivity for station 1001 and checks that it asks a MapFragment for its map and,
 * once given one, centres the camera on the station. Without Play services no map ever arrives.
 * The test therefore reads the fragment's queued callbacks by reflection and calls onMapReady
 * itself. The map it passes is a GoogleMap over a dynamic proxy of IGoogleMapDelegate that records
 * the CameraPosition given to moveCamera.
 */
package com.brivevo.station.activity;

import android.app.Fragment;
import android.content.Intent;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.copyDatabase();
    }

    @Test
    public void asksTheMapFragmentAndCentresOnTheStationWhenTheMapIsReady() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapActivity.class).putExtra("stationId", "1001");
        GoogleMapActivity activity = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
        TestEnv.idle(100);
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.googleMapView);
        assertTrue(fragment instanceof MapFragment);
        // Without Play services the fragment never gets its map: the activity's request stays queued.
        List<OnMapReadyCallback> waiting = waitingCallbacks(fragment);
        // Exactly one request is queued, and it is the activity itself.
        assertEquals(Collections.singletonList(activity), waiting);

        // What Play services would hand over: a map whose remote side records the camera move.
        CameraUpdateFactory.zza(remote(ICameraUpdateFactoryDelegate.class,
                (proxy, method, args) -> ObjectWrapper.wrap(args[0])));
        CameraPosition[] moved = new CameraPosition[1];
        GoogleMap map = new GoogleMap(remote(IGoogleMapDelegate.class, (proxy, method, args) -> {
            // Any delegate call other than moveCamera fails the test.
            assertEquals("moveCamera", method.getName());
            // Storing into a CameraPosition array throws ClassCastException if the wrapped value
            // was not a CameraPosition.
            moved[0] = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
            return null;
        }));
        waiting.get(0).onMapReady(map);
        assertEquals(new LatLng(37.5547, 126.9707), moved[0].target);
        // Zoom must equal 18 exactly, since the delta is 0.
        assertEquals(18, moved[0].zoom, 0);
    }

    @SuppressWarnings("unchecked")
    private static List<OnMapReadyCallback> waitingCallbacks(Fragment fragment) throws Exception {
        // Takes the fragment's first field of type DeferredLifecycleHelper, then that helper's
        // first List field, and treats that list as the queue of waiting callbacks.
        return (List<OnMapReadyCallback>) field(field(fragment, DeferredLifecycleHelper.class), List.class);
    }

    private static Object field(Object owner, Class<?> type) throws Exception {
        // getDeclaredFields covers only the runtime class, not its superclasses. The first
        // assignable field wins, and none throws AssertionError.
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field.get(owner);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    private static <T> T remote(Class<T> type, InvocationHandler handler) {
        // Every method of the proxy, whichever interface method it is, goes to handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
