/*
 * Walks through the four-page intro. Each next click moves the pager one page and the dot
 * indicator follows. On the last page the next button reads strStartApp and skip is hidden. The
 * final click starts SplashActivity and clears the first-launch flag, so a new IntroActivity goes
 * straight to the splash.
 */
package com.brivevo.station.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.brivevo.station.R;
import com.brivevo.station.TestEnv;
import com.brivevo.station.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void walkthroughShowsFourPagesThenOpensSplashOnce() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        LinearLayout dots = intro.findViewById(R.id.layoutIndicator);
        Button next = intro.findViewById(R.id.btnNext);
        Button skip = intro.findViewById(R.id.btnSkip);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(0, selectedDot(intro, dots));
        // Nothing is started while the intro is still showing.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Three clicks from page 0 reach page 3; each one is settled first, because the pager
        // scrolls smoothly rather than jumping.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            settle(pager);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, selectedDot(intro, dots));
        }
        assertEquals(intro.getString(R.string.strStartApp), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        next.performClick();
        Intent splash = shadowOf(intro).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The cleared flag is why the second launch below starts the splash immediately.
        assertFalse(new PrefManager(intro).isFirstTimeLaunch());

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the pager's smooth scroll run, frame by frame, as drawing would on a device. */
    private static void settle(ViewPager pager) {
        // 60 frames of 16 ms advance about 960 ms. computeScroll moves the scroller forward on
        // each frame, as drawing would.
        for (int frame = 0; frame < 60; frame++) {
            TestEnv.idle(16);
            pager.computeScroll();
        }
    }

    /**
     * Compares each dot's bitmap pixel by pixel with selected_indicator and returns the first
     * match, or -1 if none matches.
     */
    private static int selectedDot(IntroActivity intro, LinearLayout dots) {
        Bitmap selected = bitmap(intro.getResources().getDrawable(R.drawable.selected_indicator));
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (bitmap(((ImageView) dots.getChildAt(i)).getDrawable()).sameAs(selected)) return i;
        }
        return -1;
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Works only for BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
