/*
 * Builds IntroActivity under Robolectric and repeats one step: run the main looper, save the
 * screen, then start the activity that the current one launched. The walk ends after five screens
 * or when no next intent appears. The intro's skip button is pressed only if the intro started
 * nothing on its own.
 */
package com.brivevo.station;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivevo.station.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric is the host. Starts IntroActivity as the launcher
 * does, follows the app's own intents (Intro -> Splash -> Station) and saves each screen it
 * reaches as a PNG under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestEnv.reset();
        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The cap of five keeps a screen that relaunches itself from looping forever. Files are
        // numbered 0 to 4.
        for (int i = 0; i < 5 && activity != null; i++) {
            // 1.5 s of looper time lets delayed tasks the activity posted run before the capture.
            TestEnv.idle(1500);
            save(activity, i + "-" + activity.getClass().getSimpleName());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity instanceof IntroActivity) {
                activity.findViewById(R.id.btnSkip).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // TestEnv.start builds the named class with this intent, so its extras reach the next
            // screen.
            activity = next == null ? null : TestEnv.start(next);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view is measured and laid out at exactly 480 x 800 px so it matches the bitmap it
        // draws into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // If the folder already exists, mkdirs returns false; that result is ignored.
        dir.mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
