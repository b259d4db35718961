package com.brivevo.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.gis.GisView;
import com.brivevo.station.icon.MatrixTrackingGL;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.utils.FilePath;
import com.brivevo.station.utils.PermissionCheck;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import stubs.gl.PlainGL10;
import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every job test starts from: a clean app folder, the stand-in hosts, granted permissions. */
public final class TestEnv {
    public static final String DB = FilePath.DB_PATH + FilePath.DB_NAME;
    private static HttpServer server;

    public static void reset() throws Exception {
        delete(new File("/data/data/com.brivevo.station"));
        if (server == null) {
            server = StandInServer.start(0, new File("stubs/bucket"));
        }
        System.setProperty("firebase.storage.dir", new File("stubs/bucket").getAbsolutePath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionCheck.permissionCheck);
        forgetSnackbars();
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** Runs the main looper's tasks due within ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads and the main looper run until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Puts the shipped database where SplashActivity copies it on the first start. */
    public static void copyDatabase() throws IOException {
        new File(DB).getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/station.db").toPath(), new File(DB).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Puts a 3D station's bucket folder where GisView reads it and marks it downloaded (the download is J8's test). */
    public static void putStation(String id, String folder) throws IOException {
        File dir = new File(FilePath.FILE_STATION + folder);
        dir.mkdirs();
        for (File f : new File("stubs/bucket/Station/" + folder).listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new StationHelper(RuntimeEnvironment.getApplication()).updateDownload(id, true);
    }

    /** No GPU: runs GisView's first renderer callbacks as the GL thread would, through its GL wrapper, which it returns. */
    public static GL10 surface(GisView gis) {
        GL10 gl = new MatrixTrackingGL(PlainGL10.create());
        gis.onSurfaceCreated(gl, null);
        gis.onSurfaceChanged(gl, 480, 800);
        gis.onDrawFrame(gl);
        return gl;
    }

    /** Lays the list out on 480 x 2000 px and returns the row at position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Texts of the snackbars in the activity's window, after 500 ms of the main looper. A snackbar
     * waiting behind a shown one is held only weakly by the library's queue, so it is held here
     * while the looper runs; otherwise a garbage collection may drop it before it shows.
     */
    public static List<String> snackbars(Activity activity) {
        Object waiting = waitingSnackbar();
        idle(500);
        Reference.reachabilityFence(waiting);
        List<String> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Drops the snackbar library's queue, which would outlive a test in its sandbox. */
    private static void forgetSnackbars() throws ReflectiveOperationException {
        snackbarField("snackbarManager").set(null, null);
    }

    /** The snackbar waiting in the library's queue behind a shown one, or null. */
    private static Object waitingSnackbar() {
        try {
            Object manager = snackbarField("snackbarManager").get(null);
            Object record = manager == null ? null : snackbarField("nextSnackbar").get(manager);
            if (record == null) return null;
            Field callback = record.getClass().getDeclaredField("callback");
            callback.setAccessible(true);
            return ((WeakReference<?>) callback.get(record)).get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field snackbarField(String name) throws ReflectiveOperationException {
        Field field = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
