/*
 * Drives the app from the splash screen to the map, adds two bookmarks directly through
 * StationHelper, then opens the bookmark list from the navigation drawer. It checks the list's
 * rows, then the star click that removes a bookmark, then the row click that closes the list and
 * brings back the map with that station's dialog. The map's controller is paused before the
 * bookmark activity starts, stopped after it, and later restarted and resumed, in the order a
 * device runs them. The station dialog is expected only after that resume. The final steps check
 * that the map's own search result dialog also reflects the removal.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.dialog.StationDialog;
import com.brivevo.station.sqlite.StationHelper;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    @Before
    public void setUp() throws Exception {
        // The first assertion of the test expects no bookmarks, so it depends on starting from
        // this reset.
        TestEnv.reset();
    }

    @Test
    public void drawerListsBookmarksStarRemovesRowOpensStationMenu() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.idle(1500);
        // The map is built from the very intent the splash started, so it opens as it would after
        // the splash on a device.
        ActivityController<StationActivity> controller =
                Robolectric.buildActivity(StationActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        StationActivity station = controller.get();
        TestEnv.idle(100);
        // The map shows a dialog on start. Dismissing it means the dialogs read later with
        // getLatestDialog are the ones this test opens.
        ShadowDialog.getLatestDialog().dismiss();
        StationHelper helper = new StationHelper(station);
        assertTrue(helper.selectBookmarkList().isEmpty());    // a first start has none
        // Bookmarks are set in the database, not through the UI. The list below is expected to
        // show Seoul Station and then Myeong-dong.
        helper.updateBookmark("1001", true);
        helper.updateBookmark("1011", true);

        NavigationView nav = station.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_bookmark, 0);
        Intent intent = shadowOf(station).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), intent.getComponent().getClassName());
        // Pause, start and stop follow a device's order: the map pauses before the bookmark list
        // comes up and stops once it is showing.
        controller.pause();
        BookmarkActivity bookmarks = (BookmarkActivity) TestEnv.start(intent);
        controller.stop();
        TestEnv.idle(100);
        RecyclerView list = bookmarks.findViewById(R.id.recyclerBookmark);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Seoul Station", name(list, 0));
        // The layoutLine container of the Seoul Station row holds 3 child views, and the
        // Myeong-dong row's holds 1.
        assertEquals(3, ((LinearLayout) TestEnv.row(list, 0).findViewById(R.id.layoutLine)).getChildCount());
        assertEquals("Myeong-dong", name(list, 1));
        assertEquals(1, ((LinearLayout) TestEnv.row(list, 1).findViewById(R.id.layoutLine)).getChildCount());

        // The star on row 1 clears the flag for 1011 in the database and the adapter drops that
        // row. The count falls from 2 to 1, leaving Seoul Station at position 0.
        TestEnv.row(list, 1).findViewById(R.id.imgBookmark).performClick();
        TestEnv.idle(500);
        assertFalse(helper.selectStation("1011").isBookmark());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Seoul Station", name(list, 0));

        // Clicking the remaining row finishes the bookmark list.
        TestEnv.row(list, 0).performClick();
        TestEnv.idle(100);
        assertTrue(bookmarks.isFinishing());
        // Only after the map restarts and resumes must the latest dialog be a showing
        // StationDialog, with the search view holding the chosen station's name.
        controller.restart().resume();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof StationDialog && menu.isShowing());
        assertEquals("Seoul Station", ((SearchView) station.findViewById(R.id.searchStation)).getQuery().toString());
        menu.dismiss();
        // The map's own search shows the removal too.
        ((SearchView) station.findViewById(R.id.searchStation)).setQuery("Myeong", false);
        TestEnv.idle(100);
        RecyclerView search = station.findViewById(R.id.recyclerSearchStation);
        TestEnv.row(search, 0).performClick();
        TestEnv.idle(100);
        // The result dialog for Myeong-dong shows the strRegisterFavorite label, which agrees with
        // the flag cleared by the star click.
        assertEquals(station.getString(R.string.strRegisterFavorite),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtBookmark)).getText().toString());
    }

    /**
     * Reads the txtName text of the row at the given adapter position.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) TestEnv.row(list, position).findViewById(R.id.txtName)).getText().toString();
    }
}
