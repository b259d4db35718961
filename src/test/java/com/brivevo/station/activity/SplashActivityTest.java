/*
 * Exercises the splash startup: it applies the saved language, copies the bundled station.db to
 * TestEnv.DB on first start, checks for a newer database, and handles the update dialog's accept,
 * cancel and failure paths. firstStart runs one full launch and then resets ShadowDialog, so later
 * dialog lookups see only the next launch. The installed version is the database's SQLite user
 * version read through getVersion. STATION_DOWNLOAD and STATION_BOOKMARK are per-station flags
 * that an update has to carry into the new database. The "firebase.storage.dir" and http.proxyPort
 * properties make either download source empty or unreachable.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void firstStartAppliesLanguageCopiesWholeDatabaseAndOpensStation() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Language", Context.MODE_PRIVATE)
                .edit().putString("myLanguage", "ja").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The locale from the "myLanguage" preference is already applied when setup() returns.
        assertEquals("ja", splash.getResources().getConfiguration().locale.getLanguage());
        try (InputStream asset = splash.getAssets().open("station.db")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(TestEnv.DB).toPath()));
        }
        assertOpensStation(splash);
    }

    @Test
    public void newerVersionConfirmedDownloadsAndCarriesFlagsOver() throws Exception {
        firstStart();
        // 1001 keeps STATION_VS 1.0 in the new db, 1002 goes from 1.0 to 2.0.
        setFlags("1001", 1, 1);
        setFlags("1002", 1, 1);
        setFlags("1011", 0, 0);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickUpdateDialog(splash, DialogInterface.BUTTON_POSITIVE);
        assertOpensStation(splash);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // When the update is done, the progress bar sits at its maximum.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(2, userVersion());
        // The temporary update.db is deleted once its content has moved into the main database.
        assertFalse(new File("/data/data/com.brivevo.station/databases/update.db").exists());
        assertEquals("1 1", flags("1001"));
        assertEquals("0 1", flags("1002"));
        assertEquals("0 0", flags("1011"));
    }

    @Test
    public void newerVersionCancelledFinishes() throws Exception {
        firstStart();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickUpdateDialog(splash, DialogInterface.BUTTON_NEGATIVE);
        // Declining finishes the splash. The idle below checks that no station screen starts later
        // and that the version stays at 1.
        assertTrue(splash.isFinishing());
        TestEnv.idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(1, userVersion());
    }

    @Test
    public void bucketFailingFallsBackToFileHost() throws Exception {
        firstStart();
        setFlags("1001", 1, 1);
        // An empty directory as the bucket makes that source fail, so version 2 has to come from
        // the file host.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty-bucket").toString());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickUpdateDialog(splash, DialogInterface.BUTTON_POSITIVE);
        assertOpensStation(splash);
        assertEquals(2, userVersion());
        assertEquals("1 1", flags("1001"));
        assertFalse(new File("/data/data/com.brivevo.station/databases/update.db").exists());
    }

    @Test
    public void fileHostFailingTheDatabaseShowsTheFailureAndStays() throws Exception {
        firstStart();
        // The bucket is empty; the file host has the newer version file but not the database.
        File host = Files.createTempDirectory("file-host").toFile();
        // The file host gets only Database/version.txt. It reports the newer version, but the
        // database download fails.
        new File(host, "Database").mkdirs();
        Files.copy(new File("stubs/bucket/Database/version.txt").toPath(), new File(host, "Database/version.txt").toPath());
        HttpServer server = StandInServer.start(0, host);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty-bucket").toString());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickUpdateDialog(splash, DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitUntil(() -> TestEnv.snackbars(splash).contains(splash.getString(R.string.strFailDownload)));
        // Two seconds of idling confirm that no delayed start of the station screen happens after
        // the failure.
        TestEnv.idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The default is true, so reading false proves the screen wrote the download flag as
        // false.
        assertFalse(splash.getSharedPreferences("StationRep", Context.MODE_PRIVATE).getBoolean("download", true));
        server.stop(0);
    }

    @Test
    public void sameVersionOrOfflineGoesStraightOn() throws Exception {
        firstStart();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means the device is offline, and the splash then skips the version
        // check.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertOpensStation(Robolectric.buildActivity(SplashActivity.class).setup().get());

        shadowOf(cm).setActiveNetworkInfo(online);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, 0)) {
            // With user version 2 set locally, the remote version is no longer newer, so no update
            // dialog appears.
            db.setVersion(2);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOpensStation(splash);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Online, but neither the bucket nor the file host answers.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty-bucket").toString());
        // The port is closed again as the try ends, leaving a port where no one is listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertOpensStation(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static void firstStart() throws Exception {
        assertOpensStation(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ShadowDialog.reset();
    }

    private static void assertOpensStation(Activity splash) throws Exception {
        // The station screen starts only after asynchronous work, so the test waits for the intent
        // without consuming it.
        TestEnv.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void clickUpdateDialog(Activity splash, int button) throws Exception {
        TestEnv.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // While the dialog waits for an answer, no activity has been started.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.strUpdateDB), ((TextView) update.findViewById(R.id.alertTitle)).getText().toString());
        update.getButton(button).performClick();
        // Runs the main-looper tasks that the button click queued.
        TestEnv.idle(0);
    }

    private static void setFlags(String id, int download, int bookmark) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, 0)) {
            db.execSQL("UPDATE STATION SET STATION_DOWNLOAD=?, STATION_BOOKMARK=? WHERE STATION_ID=?",
                    new Object[]{download, bookmark, id});
        }
    }

    private static String flags(String id) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, 0);
             Cursor c = db.rawQuery("SELECT STATION_DOWNLOAD, STATION_BOOKMARK FROM STATION WHERE STATION_ID=?", new String[]{id})) {
            // This assumes the station row exists in the database.
            c.moveToFirst();
            return c.getInt(0) + " " + c.getInt(1);
        }
    }

    private static int userVersion() {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(TestEnv.DB, null, 0)) {
            return db.getVersion();
        }
    }
}
