/*
 * Robolectric tests of the around-station tab of LocationActivity, run against the database that
 * TestEnv.copyDatabase provides. open sets the language preference, starts the picker for station
 * 1001 and moves its ViewPager to page 1. It then keeps that fragment's view in out, which show,
 * rows and assertRows all read. show clicks a category tab, rows builds one view per adapter item,
 * and assertRows compares icons, names and exit labels in order. The tests cover listing by
 * category and returning a start and end, Korean labels with an empty category, the link button,
 * and the VR buttons, including one on the in-station exit tab.
 */
package com.brivevo.station.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.activity.LocationActivity;
import com.brivevo.station.activity.RoadViewActivity;
import com.brivevo.station.activity.VirtualRealityActivity;
import com.brivevo.station.activity.WebSearchActivity;
import com.brivevo.station.utils.WsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutStationFragmentTest {
    /**
     * open sets both fields; the VR test later points out at InStationFragment's view, so show and
     * rows then act on that list.
     */
    private LocationActivity activity;
    private View out;

    @Before
    public void setUp() throws Exception {
        // The first test expects the shop rows that the Korean test deletes, so each test has to
        // start from its own copy of the database.
        TestEnv.reset();
        TestEnv.copyDatabase();
    }

    @Test
    public void listsAroundPlacesByCategoryAndPicksStartAndEnd() throws Exception {
        open("en");
        // The tour category is listed on opening, with no tab click.
        assertRows(R.drawable.ic_tour, "Sungnyemun Gate", "Exit 1", "Seoullo Skygarden", "Exit 2");
        show(R.id.layoutAccommodation);
        assertRows(R.drawable.ic_bed, "Station Guesthouse", "Exit 3");
        show(R.id.layoutFoodStore);
        assertRows(R.drawable.ic_eat, "Namdaemun Gukbap", "Exit 1", "Station Lunchbox", "Exit 2");
        // Only the first food row is checked for a hidden VR button.
        assertEquals(View.GONE, rows().get(0).findViewById(R.id.btnVR).getVisibility());
        show(R.id.layoutShopping);
        assertRows(R.drawable.ic_shop, "Namdaemun Market", "Exit 1");
        // A second visit keeps the labels (the converted label must not go back into the stored row).
        show(R.id.layoutTour);
        // Visiting another category in between makes the tour list be built again from the stored
        // rows.
        show(R.id.layoutAccommodation);
        show(R.id.layoutTour);
        assertRows(R.drawable.ic_tour, "Sungnyemun Gate", "Exit 1", "Seoullo Skygarden", "Exit 2");

        // isStartFocus is set in open, so the first picked row fills the start field and the next
        // one fills the end field.
        rows().get(0).performClick();
        rows().get(1).performClick();
        assertEquals("Sungnyemun Gate", ((EditText) activity.findViewById(R.id.inputStart)).getText().toString());
        assertEquals("Seoullo Skygarden", ((EditText) activity.findViewById(R.id.inputEnd)).getText().toString());
        activity.findViewById(R.id.btnFind).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default here is true, so the assert also fails if the extra is missing.
        assertFalse(result.getBooleanExtra("startIndoor", true));
        assertEquals("tour", result.getStringExtra("startType"));
        assertEquals("tour", result.getStringExtra("endType"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanLabelsAndEmptyCategory() throws Exception {
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.brivevo.station/databases/station.db", null, 0);
        // This runs before open, so the shopping category has no rows when it is first listed.
        db.execSQL("DELETE FROM ground WHERE GROUND_TYPE = ?", new Object[]{"shop"});
        db.close();
        open("ko");
        // In Korean the exit labels read "1번 출구" and "2번 출구" instead of "Exit 1".
        assertRows(R.drawable.ic_tour, "숭례문", "1번 출구", "서울로", "2번 출구");
        show(R.id.layoutShopping);
        // An empty category shows the not-exist layout and hides the list.
        assertEquals(View.VISIBLE, out.findViewById(R.id.layoutNotExist).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.recyclerLocation).getVisibility());
        show(R.id.layoutTour);
        // Going back to a filled category hides the notice again.
        assertEquals(View.GONE, out.findViewById(R.id.layoutNotExist).getVisibility());
        assertRows(R.drawable.ic_tour, "숭례문", "1번 출구", "서울로", "2번 출구");
    }

    @Test
    public void linkOpensWebSearchWithLinkOrKoreanTitleSearch() throws Exception {
        open("en");
        rows().get(0).findViewById(R.id.btnLink).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tour", intent.getStringExtra("type"));
        // The Korean title is passed even though the interface is in English.
        assertEquals("숭례문", intent.getStringExtra("title_korean"));
        Activity web = TestEnv.start(intent);
        // With a "link" extra, the web view loads that link, and the toolbar shows the English
        // name.
        assertEquals("http://guide.example/place/sungnyemun", loadedUrl(web, R.id.webSearch));
        assertEquals("Sungnyemun Gate", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());

        intent.removeExtra("link");
        // Without a link, the web view searches for the Korean title appended unencoded to
        // WsConfig.URL_NAVER_SEARCH.
        assertEquals(WsConfig.URL_NAVER_SEARCH + "숭례문", loadedUrl(TestEnv.start(intent), R.id.webSearch));
    }

    @Test
    public void vrButtonsOpenImageViewerOrRoadView() throws Exception {
        open("en");
        rows().get(0).findViewById(R.id.btnVR).performClick();
        Intent vr = shadowOf(activity).getNextStartedActivity();
        assertEquals(VirtualRealityActivity.class.getName(), vr.getComponent().getClassName());
        // Row 0 has a 360 image, so its VR button opens the image viewer with the file name.
        assertEquals("sungnyemun.jpg", vr.getStringExtra("around"));

        // Row 1 opens the road view instead.
        rows().get(1).findViewById(R.id.btnVR).performClick();
        Intent road = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoadViewActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("http://panorama.example:8080/RoadViewActivity?panoId=P1027", loadedUrl(TestEnv.start(road), R.id.webRoadView));
        // The panoId is URL-encoded: the space becomes %20, & becomes %26 and = becomes %3D, so
        // the value cannot split the query.
        road.putExtra("panoId", "P1027 a&b=c");
        assertEquals("http://panorama.example:8080/RoadViewActivity?panoId=P1027%20a%26b%3Dc",
                loadedUrl(TestEnv.start(road), R.id.webRoadView));

        // In the station, exit 1's 360 image opens the same viewer.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        // Later show and rows calls act on the in-station list.
        out = fragment(InStationFragment.class).getView();
        show(R.id.layoutExit);
        rows().get(0).findViewById(R.id.btnVR).performClick();
        vr = shadowOf(activity).getNextStartedActivity();
        assertEquals(VirtualRealityActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals("seoulstation_exit1.jpg", vr.getStringExtra("around"));
    }

    /** Opens the place picker for Seoul Station as the 3D view does, on its around-station tab. */
    private void open(String language) {
        // commit() writes synchronously, so the language is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Language", Context.MODE_PRIVATE)
                .edit().putString("myLanguage", language).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra("id", "1001").putExtra("isStartFocus", true);
        activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Gives the page change time to settle before the fragment is looked up.
        TestEnv.idle(100);
        out = fragment(OutStationFragment.class).getView();
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        // Returns the first fragment of the given type among the activity's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        // Fails the test with the missing fragment's name rather than returning null.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void show(int category) {
        out.findViewById(category).performClick();
        // Lets the list rebind to the new category before rows are read.
        TestEnv.idle(100);
    }

    private List<View> rows() {
        RecyclerView recycler = out.findViewById(R.id.recyclerLocation);
        List<View> rows = new ArrayList<>();
        // The row count comes from the adapter, so every item is built, not only the attached
        // views.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) rows.add(TestEnv.row(recycler, i));
        return rows;
    }

    /** Checks each row's icon, then its name and exit label, against icon, name1, exit1, name2, exit2, ... */
    private void assertRows(int icon, String... nameExit) {
        List<String> shown = new ArrayList<>();
        for (View row : rows()) {
            // Every row in a category must carry that category's icon, compared by the resource id
            // it was created from.
            assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
            shown.add(((TextView) row.findViewById(R.id.txtName)).getText().toString());
            shown.add(((TextView) row.findViewById(R.id.txtExit)).getText().toString());
        }
        // Names and exit labels are checked interleaved and in list order.
        assertEquals(Arrays.asList(nameExit), shown);
        // Whenever rows are checked, the not-exist notice must be hidden.
        assertEquals(View.GONE, out.findViewById(R.id.layoutNotExist).getVisibility());
    }

    private static String loadedUrl(Activity activity, int webView) {
        // Reads the last URL given to the WebView through its Robolectric shadow.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }
}
