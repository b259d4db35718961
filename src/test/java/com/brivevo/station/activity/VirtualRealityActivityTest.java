/*
 * Robolectric tests of VirtualRealityActivity, which gets an image file name in the "around" extra
 * and hides its progress view once the wait ends. The open helper runs the lifecycle in two steps,
 * so it can see the progress view shown after create. It then waits for that view to go and checks
 * that the bitmap held by the activity's VR library has the size of the same image under
 * stubs/bucket/360. The tests choose where the image comes from through system properties: an
 * empty folder as the storage bucket, or a proxy port nothing answers on.
 */
package com.brivevo.station.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.asha.vrlib.MDVRLibrary;
import com.brivevo.station.R;
import com.brivevo.station.TestEnv;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VirtualRealityActivityTest {
    /**
     * JUnit gives each test a fresh empty folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder emptyBucket = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void showsImageFromImageHostAndTogglesCardboard() throws Exception {
        // The storage bucket is empty here, so the image can only come from the image host.
        System.setProperty("firebase.storage.dir", emptyBucket.getRoot().getAbsolutePath());
        // The size check inside open reads stubs/bucket/360, not this empty folder, so it still
        // has a file to compare with.
        VirtualRealityActivity vr = open("sungnyemun.jpg");
        MDVRLibrary library = ReflectionHelpers.getField(vr, "libraryVR");
        // Before any click the viewer is in portrait with interactive mode 2.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vr.getRequestedOrientation());
        assertEquals(2, library.getInteractiveMode());

        View cardboard = vr.findViewById(R.id.imgCardBoard);
        // The first click switches to landscape, the glass display, interactive mode 4 and
        // anti-distortion on; the second click restores every one of these.
        cardboard.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vr.getRequestedOrientation());
        assertEquals(MDVRLibrary.DISPLAY_MODE_GLASS, library.getDisplayMode());
        assertEquals(4, library.getInteractiveMode());
        assertTrue(library.isAntiDistortionEnabled());
        cardboard.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vr.getRequestedOrientation());
        assertEquals(MDVRLibrary.DISPLAY_MODE_NORMAL, library.getDisplayMode());
        assertEquals(2, library.getInteractiveMode());
        assertFalse(library.isAntiDistortionEnabled());
    }

    @Test
    public void fallsBackToStorageBucketWhenImageHostFails() throws Exception {
        int closedPort;
        // Port 0 binds any free port; closing the socket at once leaves a port number that nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Nothing answers on the proxy port, so the image host fails and only the bucket has the image.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // There is no assert here because open itself fails unless the shown bitmap has the bucket
        // image's size.
        open("market.jpg");
    }

    @Test
    public void imageMissingOnBothHostsEndsTheWaitWithANotice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualRealityActivity.class).putExtra("around", "missing.jpg");
        // setup() runs the whole lifecycle in one call, since no check is needed between create
        // and start.
        VirtualRealityActivity vr = Robolectric.buildActivity(VirtualRealityActivity.class, intent).setup().get();
        TestEnv.waitUntil(() -> vr.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The list has one element, so exactly one notice, the download failure text, must have
        // been shown.
        assertEquals(Arrays.asList(vr.getString(R.string.strFailDownload)), TestEnv.snackbars(vr));
    }

    /** Starts the viewer as the around-station list does and waits until the image reaches the VR library. */
    private static VirtualRealityActivity open(String image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualRealityActivity.class).putExtra("around", image);
        // Only create runs first, so the progress view can be seen visible before the rest of the
        // lifecycle.
        ActivityController<VirtualRealityActivity> controller = Robolectric.buildActivity(VirtualRealityActivity.class, intent).create();
        VirtualRealityActivity vr = controller.get();
        View progress = vr.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        controller.start().postCreate(null).resume().visible();
        TestEnv.waitUntil(() -> progress.getVisibility() == View.GONE);
        // libraryVR is a private field, so it is read by reflection.
        Bitmap shown = ((MDVRLibrary) ReflectionHelpers.getField(vr, "libraryVR")).getBitmap();
        Bitmap file = BitmapFactory.decodeFile("stubs/bucket/360/" + image);
        // Only width and height are compared, not pixels.
        assertEquals(file.getWidth(), shown.getWidth());
        assertEquals(file.getHeight(), shown.getHeight());
        return vr;
    }
}
