/*
 * Test helpers that start a screen the way the launcher would and step the main looper's clock in
 * small slices. launch picks the activity from the package's MAIN/LAUNCHER entries and fails when
 * it has none. advance moves time in 10 ms steps, so delayed posts run close to their due time.
 * Two shared checks cover the delayed close button and the more menu with its auto-hide and close
 * behaviour.
 */
package com.taltator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Starts a screen from its launcher entry in the manifest and moves the clock as a device would. */
final class Screens {

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // Pauses the shadow choreographer so frames move only with the looper clock that advance
        // steps.
        ShadowChoreographer.setPaused(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.taltator.pro");
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(type.getName())) {
                // setup drives create, start, resume and visible, so the returned page is on
                // screen and holds the launcher intent.
                return Robolectric.buildActivity(type, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
            }
        }
        throw new AssertionError(type.getName() + " has no launcher entry");
    }

    static void advance(long millis) {
        // Runs one 10 ms step per started slice: 25 ms gives t = 0, 10 and 20, so three steps and
        // 30 ms in all.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void checkCloseButton(Activity activity) {
        View close = activity.findViewById(R.id.btn_close);
        assertEquals(View.GONE, close.getVisibility());
        // The close button must stay hidden until three seconds have passed.
        advance(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    static void checkMenu(Activity activity, int moreId, int menuId) {
        View more = activity.findViewById(moreId);
        View menu = activity.findViewById(menuId);
        View root = activity.findViewById(R.id.layout_root_view);
        assertEquals(View.GONE, menu.getVisibility());

        more.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // An open menu hides itself after three seconds with no tap.
        advance(3000);
        assertEquals(View.GONE, menu.getVisibility());

        more.performClick();
        // A root tap while the menu is open hides it, and a second root tap must not bring it
        // back.
        root.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        root.performClick();
        assertEquals(View.GONE, menu.getVisibility());

        more.performClick();
        // Tapping the open menu itself hides it and finishes the page.
        menu.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(activity.isFinishing());
    }
}
