package com.brivevo.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivevo.station.utils.PermissionCheck;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every job test starts from: a clean app folder, the stand-in hosts, granted permissions. */
public final class TestEnv {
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
    }

    static void delete(File file) {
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
}
