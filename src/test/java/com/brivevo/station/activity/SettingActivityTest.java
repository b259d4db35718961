/*
 * Checks the settings screen opened from the station drawer. It covers the app and timetable
 * version labels and the store button's state. The store version comes from the
 * "standin.market.version" system property and is compared with the installed versionName. It also
 * covers the license link and the language switch, which restarts the screens in Korean. tearDown
 * clears the property so a store version never carries into the next test.
 */
package com.brivevo.station.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.view.MapControlView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        // Without this, the null case in the next test would still see the version set by an
        // earlier test.
        System.clearProperty("standin.market.version");
    }

    @Test
    public void drawerSettingsShowVersionsOfferUpdateAndSwitchLanguage() throws Exception {
        // A store version of 2.0 is newer than the installed 1.0, so an update is offered.
        System.setProperty("standin.market.version", "2.0");
        StationActivity station = openStation();
        ((NavigationView) station.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent intent = shadowOf(station).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity setting = (SettingActivity) TestEnv.start(intent);
        Button store = setting.findViewById(R.id.btnVersion);
        // The store check finishes asynchronously, so the test waits for the button text to change
        // to strVersionUpdate.
        TestEnv.waitUntil(() -> store.getText().toString().equals(setting.getString(R.string.strVersionUpdate)));
        assertTrue(store.isEnabled());
        assertEquals("Version 1.0", text(setting, R.id.txtVersion));
        assertEquals("Version 1", text(setting, R.id.txtTimeTableVersion));

        store.performClick();
        Intent market = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.brivevo.station", market.getDataString());
        setting.findViewById(R.id.btnLicense).performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.btnLanguage).performClick();
        // Item 0 of the language list is the one that stores "ko".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        TestEnv.idle(100);
        assertEquals("ko", setting.getSharedPreferences("Language", 0).getString("myLanguage", null));
        // Started activities are popped in start order: settings first, then the station screen.
        Intent settingAgain = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settingAgain.getComponent().getClassName());
        Intent stationAgain = shadowOf(setting).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), stationAgain.getComponent().getClassName());

        StationActivity korean = (StationActivity) TestEnv.start(stationAgain);
        // In Korean the station map uses bg_station instead of bg_station_en.
        assertTrue(map(korean).sameAs(decode(korean, R.drawable.bg_station)));
        assertEquals("설정", ((NavigationView) korean.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_setting).getTitle().toString());
        SettingActivity koreanSetting = (SettingActivity) TestEnv.start(settingAgain);
        assertEquals("한국어", text(koreanSetting, R.id.btnLanguage));
        assertEquals("언어 설정", koreanSetting.getString(R.string.strLanguageSetting));
    }

    @Test
    public void storeCheckSaysLatestWhenStoreHasNoVersionOrNoNewerOne() throws Exception {
        openStation();
        // The first pass leaves the property unset (there is no store version). The second pass
        // reports the same version as installed. Both must end with the button disabled on
        // strVersionRecent.
        for (String storeVersion : new String[]{null, "1.0"}) {
            if (storeVersion != null) System.setProperty("standin.market.version", storeVersion);
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            Button store = setting.findViewById(R.id.btnVersion);
            TestEnv.waitUntil(() -> store.getText().toString().equals(setting.getString(R.string.strVersionRecent)));
            assertFalse(store.isEnabled());
        }
    }

    @Test
    public void storeCheckComparesVersionsNumberByNumber() throws Exception {
        TestEnv.copyDatabase();
        // "1.9" sorts after "1.10" as a string, but part by part 9 < 10. The update offer
        // therefore proves the comparison is numeric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.brivevo.station").versionName = "1.9";
        System.setProperty("standin.market.version", "1.10");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Button store = setting.findViewById(R.id.btnVersion);
        TestEnv.waitUntil(() -> store.getText().toString().equals(setting.getString(R.string.strVersionUpdate)));
        assertTrue(store.isEnabled());
    }

    private static StationActivity openStation() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This lets the splash finish its startup work before its next intent is read.
        TestEnv.idle(1500);
        StationActivity station = (StationActivity) TestEnv.start(shadowOf(splash).getNextStartedActivity());
        TestEnv.idle(100);
        // The station screen opens with a dialog, and it is closed here so later dialog lookups
        // and clicks reach the screen.
        ShadowDialog.getLatestDialog().dismiss();
        return station;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap map(StationActivity activity) {
        return ((BitmapDrawable) ((MapControlView) activity.findViewById(R.id.imgStation)).getDrawable()).getBitmap();
    }

    private static Bitmap decode(Activity activity, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bitmap is decoded unscaled and as RGB_565 so that size and config match the map's
        // drawable; sameAs compares both of them.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(activity.getResources(), id, options);
    }
}
