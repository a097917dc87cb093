/*
 * Static helpers for the screens: posting work to the main thread now or after a delay, cancelling
 * posts by token, finishing an activity on request and converting dp to pixels. Every post goes
 * through one shared main-looper Handler, so runnables run on the UI thread in time order.
 */
package com.taltator.pro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class UtilView extends Activity {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUi(Runnable runnable) {
        // A null token means this post is removed only by removeCallbacks(null), which clears
        // every pending post on the shared handler.
        postDelayed(runnable, null, 0);
    }

    // The token (the page that posts) lets removeCallbacks drop the page's posts when it goes away
    public static void postDelayed(Runnable runnable, Object token, long delayMillis) {
        handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void removeCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public static void closePage(Activity activity, boolean finish) {
        if (finish) {
            activity.finish();
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25, so 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
