/*
 * Walks the launcher path from splash to main screen to quit screen in one run and prints each
 * screen's visible texts to stdout. Each step builds the next activity from the intent the
 * previous one started, so a break anywhere shows up as a missing or different next intent.
 */
package com.ixvovia.lonly.staer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovia.lonly.staer.main.GuideActivity;
import com.ixvovia.lonly.staer.main.MainActivity;
import com.ixvovia.lonly.staer.main.QuitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The README's start command: runs the launcher as a user opens it and prints what the first screens show. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToMainThenQuit() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ixvovia.lonly.staer", GuideActivity.class.getName());
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        print("Splash", splash);

        Intent next = null;
        // Up to 50 half-second idles, 25 seconds of looper time in all, for the splash's delayed
        // hand-off; each round checks for a started activity.
        for (int i = 0; i < 50 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash goes on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create().start();
        MainActivity main = controller.get();
        print("Main screen", main);
        try {
            // resume is tried on its own, so the printout still covers the created main screen
            // when resuming throws.
            controller.resume();
            print("Main screen, resumed", main);
        } catch (NullPointerException e) {
            // MemoryInfoUtil looks the ActivityManager up by a hidden name (README, "Hidden strings")
            System.out.println("  (the RAM figures stop on resume: " + e.getMessage() + ")");
        }

        // Back is expected to start QuitActivity, which is then built from that intent in turn.
        main.onBackPressed();
        Intent quit = shadowOf(main).getNextStartedActivity();
        assertNotNull("back opens the quit screen", quit);
        assertEquals(QuitActivity.class.getName(), quit.getComponent().getClassName());
        print("Quit screen", Robolectric.buildActivity(QuitActivity.class, quit).setup().get());
    }

    private static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("== " + title + " (" + activity.getClass().getSimpleName() + ") ==\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only visible
        // branches are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons and edit fields are printed too, since they extend
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
