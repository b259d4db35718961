/*
 * Tests the station download flow. Stations are picked in BuildStationActivity and confirmed, the
 * chosen ids go back to the map, and the map fetches each station's files. The 3D item of the
 * station dialog is also covered: it asks first, downloads one station and opens
 * ThreeDimensionActivity. Where files come from is steered by system properties. http.proxyPort
 * points either at a local HttpServer serving as the file host or at a closed port, so the host
 * cannot be reached. firebase.storage.dir names a folder laid out like BUCKET. Before each test,
 * deviceStorage rebuilds the storage layout so the folder the map writes to and the folder read
 * back are the same.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.andremion.counterfab.CounterFab;
import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.sqlite.StationHelper;
import com.brivevo.station.utils.FilePath;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildStationActivityTest {
    /**
     * Relative folder with the reference copies of every station. fileHost serves from it and
     * assertDownloaded compares against it, so a download counts only if it matches these bytes.
     */
    private static final File BUCKET = new File("stubs/bucket/Station");
    /**
     * Set by deviceStorage before each test; downloaded station folders such as CityHall are
     * created under it.
     */
    private File stationDir;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        stationDir = deviceStorage();
    }

    @Test
    public void firstStartPromptPicksStationsAndDownloadsThemFromTheFileHost() throws Exception {
        StationActivity station = startApp();
        // The first-start prompt's positive button starts BuildStationActivity for a result. That
        // request's intent is then started directly to get the activity.
        positive(ShadowDialog.getLatestDialog());
        ShadowActivity.IntentForResult pick = shadowOf(station).getNextStartedActivityForResult();
        BuildStationActivity build = (BuildStationActivity) TestEnv.start(pick.intent);
        RecyclerView list = build.findViewById(R.id.recyclerStation);
        CounterFab counter = build.findViewById(R.id.btnDownLoad);
        TestEnv.idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        // rowText joins txtName and txtData, so the row reads as the name followed by " (0.1MB)".
        assertEquals("Seoul Station (0.1MB)", rowText(list, 0));
        assertEquals("City Hall (0.05MB)", rowText(list, 1));

        // Selecting row 1 brings the counter to 1 and shows it. The item_all menu entry then
        // selects both rows, bringing it to 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, counter.getCount());
        assertEquals(View.VISIBLE, counter.getVisibility());
        ((Toolbar) build.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_all, 0);
        assertEquals(2, counter.getCount());

        counter.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(build.getString(R.string.app_name), text(confirm.findViewById(R.id.alertTitle)));
        // The message ends with the station count, 2, and the summed size, 0.1 + 0.05 = 0.15MB.
        assertTrue(text(confirm.findViewById(android.R.id.message)).endsWith("2\nDownload size: 0.15MB"));
        positive(confirm);
        Intent result = shadowOf(build).getResultIntent();
        // Confirming sets the result extra listStationId to the picked ids in row order.
        assertEquals(Arrays.asList("1001", "1002"), result.getStringArrayListExtra("listStationId"));

        // The result is handed to the map explicitly, with the same intent the pick was started
        // with.
        shadowOf(station).receiveResult(pick.intent, Activity.RESULT_OK, result);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForSnackbar(station, R.string.strSuccessDownload);
        // Read only after the success snackbar, when both stations are done: the maximum of 2 and
        // the progress of 2 match the 2 stations picked.
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        assertDownloaded(station, "1001", "SeoulStation");
        assertDownloaded(station, "1002", "CityHall");
    }

    @Test
    public void stationMenu3DItemAsksWithSizeDownloadsAndOpensThe3DView() throws Exception {
        StationActivity station = startApp();
        // For Jonggak the 3D item gives only the strStationBuilding snackbar; the test checks no
        // download prompt.
        openStation3D(station, "Jonggak");
        waitForSnackbar(station, R.string.strStationBuilding);

        openStation3D(station, "Seoul Station");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(station.getString(R.string.app_name), text(ask.findViewById(R.id.alertTitle)));
        // The prompt shows the size with two decimals (0.10MB), while the list row shows 0.1MB.
        assertEquals("Download the 3D map of Seoul Station?\nDownload size: 0.10MB", text(ask.findViewById(android.R.id.message)));
        positive(ask);
        assertEquals("1001", opened3D(station));
        assertDownloaded(station, "1001", "SeoulStation");
    }

    @Test
    public void fileHostDownFallsBackToTheStorageBucket() throws Exception {
        StationActivity station = startApp();
        // With the proxy port pointing where nothing listens, the file host is unreachable. Both
        // downloads below must therefore come from the storage bucket.
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));

        openStation3D(station, "City Hall");
        positive(ShadowDialog.getLatestDialog());
        assertEquals("1002", opened3D(station));
        assertDownloaded(station, "1002", "CityHall");

        // 1002 is already downloaded by this point. Picking both ids still has to end in success
        // and fetch 1001 from the bucket.
        returnPicked(station, "1001", "1002");
        waitForSnackbar(station, R.string.strSuccessDownload);
        assertDownloaded(station, "1001", "SeoulStation");
    }

    @Test
    public void fileHostFailingPartwayOrRefusingTheCheckFallsBackToTheStorageBucket() throws Exception {
        StationActivity station = startApp();
        // This host serves every bucket file but answers 503 for CityHall/path.dat, so the City
        // Hall download fails partway through and still has to end matching the bucket.
        HttpServer host = fileHost("CityHall/path.dat");
        openStation3D(station, "City Hall");
        positive(ShadowDialog.getLatestDialog());
        assertEquals("1002", opened3D(station));
        assertDownloaded(station, "1002", "CityHall");
        // Stops at once. The next fileHost call binds a new port and points http.proxyPort at it.
        host.stop(0);

        // The file host answers its check request for the station folder with an error.
        host = fileHost("SeoulStation");
        openStation3D(station, "Seoul Station");
        positive(ShadowDialog.getLatestDialog());
        assertEquals("1001", opened3D(station));
        assertDownloaded(station, "1001", "SeoulStation");
        // Clearing the flag and deleting the folder make 1001 count as not downloaded. The drawer
        // pick then fetches it again through the same host.
        new StationHelper(station).updateDownload("1001", false);
        TestEnv.delete(new File(stationDir, "SeoulStation"));
        returnPicked(station, "1001", "1002");
        waitForSnackbar(station, R.string.strSuccessDownload);
        assertDownloaded(station, "1001", "SeoulStation");
        host.stop(0);
    }

    @Test
    public void storageBucketFailingTooEndsTheDownloadWithANotice() throws Exception {
        // Both properties are set before the app starts. With an empty bucket and an unreachable
        // host, no source can serve 1002, so the test expects the failure snackbar, a closed
        // progress dialog and no download flag.
        System.setProperty("firebase.storage.dir", RuntimeEnvironment.getTempDirectory().create("empty").toString());
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        StationActivity station = startApp();
        returnPicked(station, "1002");
        waitForSnackbar(station, R.string.strFailDownload);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new StationHelper(station).isDownload("1002"));
    }

    @Test
    public void fileNameLeavingTheStationFolderIsRefused() throws Exception {
        File bucket = RuntimeEnvironment.getTempDirectory().create("bucket").toFile();
        new File(bucket, "Station/CityHall").mkdirs();
        // FileList.txt names ../escape.dat. From stationDir/CityHall that resolves to
        // stationDir/escape.dat, outside the station's own folder, and the bucket does hold a file
        // at that spot.
        Files.write(new File(bucket, "Station/CityHall/FileList.txt").toPath(), "../escape.dat\nsce.dat\n".getBytes());
        Files.write(new File(bucket, "Station/escape.dat").toPath(), new byte[]{1});
        Files.write(new File(bucket, "Station/CityHall/sce.dat").toPath(), new byte[]{2});
        System.setProperty("firebase.storage.dir", bucket.getAbsolutePath());
        System.setProperty("http.proxyPort", String.valueOf(closedPort()));
        StationActivity station = startApp();

        returnPicked(station, "1002");
        // Once FileList.txt exists the download has begun. Six rounds of idle plus a 100 ms sleep
        // give background work time to write further files before their absence is checked.
        TestEnv.waitUntil(() -> new File(stationDir, "CityHall/FileList.txt").exists());
        for (int i = 0; i < 6; i++) {
            TestEnv.idle(100);
            Thread.sleep(100);
        }
        assertFalse(new File(stationDir, "escape.dat").exists());
        assertFalse(new StationHelper(station).isDownload("1002"));
        waitForSnackbar(station, R.string.strFailDownload);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A file host, reached through the proxy setting, that serves the bucket's stations but answers 503 for one path. */
    private static HttpServer fileHost(String refused) throws Exception {
        // Binding to port 0 lets the system choose a free port; it is read back below.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/3dstation/station/", exchange -> {
            // The prefix is stripped to leave a path under BUCKET, for example
            // /3dstation/station/CityHall/sce.dat gives CityHall/sce.dat.
            String path = exchange.getRequestURI().getPath().substring("/3dstation/station/".length());
            File file = new File(BUCKET, path);
            // A missing file or a folder path yields an empty body.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // 503 is sent only when the path equals refused exactly. A length of -1 tells
            // HttpServer there is no body, since 0 would mean a chunked one.
            exchange.sendResponseHeaders(path.equals(refused) ? 503 : 200, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // The app's HTTP requests reach this server through this property.
        System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
        return host;
    }

    /**
     * On a device getExternalFilesDir(null), where StationActivity writes, is
     * <external storage>/Android/data/<package>/files, where FilePath.FILE_STATION (GisView) reads.
     * Robolectric keeps its app files folder in another temp folder and without "files"; this lays
     * its storage out as a device does.
     */
    private static File deviceStorage() throws Exception {
        File station = new File(FilePath.FILE_STATION);
        // files is FILE_STATION's parent. Going four parents higher (package, data, Android)
        // reaches the external storage root, which this layout requires.
        File files = station.getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(files.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        // Deleting and recreating the station folder means no test sees files downloaded by an
        // earlier one.
        TestEnv.delete(station);
        station.mkdirs();
        File publicRoot = RuntimeEnvironment.getTempDirectory().create("device-external").toFile();
        File appFolder = new File(publicRoot, "Android/data/com.brivevo.station");
        appFolder.getParentFile().mkdirs();
        // Android/data/com.brivevo.station under the public root is a symbolic link to the same
        // files folder, so both storage roots lead to one set of files.
        Files.createSymbolicLink(appFolder.toPath(), files.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(publicRoot.toPath());
        return station;
    }

    private static StationActivity startApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait polls until the splash has started its next activity, instead of idling for a
        // fixed time.
        TestEnv.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return (StationActivity) TestEnv.start(shadowOf(splash).getNextStartedActivity());
    }

    private static void openStation3D(StationActivity station, String name) {
        ((SearchView) station.findViewById(R.id.searchStation)).setQuery(name, false);
        RecyclerView list = station.findViewById(R.id.recyclerSearchStation);
        TestEnv.idle(100);
        // Clicks the first search result, so the name must bring its station to the top. The
        // station dialog's layout3D item is clicked next.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout3D).performClick();
    }

    /** The drawer item opens BuildStationActivity for a result; ids comes back as its pick. */
    private static void returnPicked(StationActivity station, String... ids) {
        ((NavigationView) station.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_build_station, 0);
        Intent pick = shadowOf(station).getNextStartedActivityForResult().intent;
        // Uses the listStationId key that BuildStationActivity itself returns, as the first test
        // shows.
        Intent result = new Intent().putStringArrayListExtra("listStationId", new ArrayList<>(Arrays.asList(ids)));
        shadowOf(station).receiveResult(pick, Activity.RESULT_OK, result);
    }

    private static String opened3D(StationActivity station) throws InterruptedException {
        // The 3D view opens only after its download, so the start is awaited rather than read at
        // once.
        TestEnv.waitUntil(() -> shadowOf(station).peekNextStartedActivity() != null);
        Intent intent = shadowOf(station).getNextStartedActivity();
        assertEquals(ThreeDimensionActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("id");
    }

    private void assertDownloaded(StationActivity station, String id, String folder) throws Exception {
        // Each line of FileList.txt names one file. The name is used as the assertion message, so
        // a mismatch shows which file differs.
        for (String name : Files.readAllLines(new File(BUCKET, folder + "/FileList.txt").toPath())) {
            assertArrayEquals(name, Files.readAllBytes(new File(BUCKET, folder + "/" + name).toPath()),
                    Files.readAllBytes(new File(stationDir, folder + "/" + name).toPath()));
        }
        assertTrue(new StationHelper(station).isDownload(id));
    }

    private static int closedPort() throws Exception {
        // The socket is closed on return, so nothing is listening on the port it picked.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets work posted by the click run before the test goes on.
        TestEnv.idle(10);
    }

    private static String rowText(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return text(row.findViewById(R.id.txtName)) + text(row.findViewById(R.id.txtData));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void waitForSnackbar(Activity activity, int message) throws InterruptedException {
        // Polls the shown snackbar texts until one equals the given string resource.
        TestEnv.waitUntil(() -> TestEnv.snackbars(activity).contains(activity.getString(message)));
    }
}
