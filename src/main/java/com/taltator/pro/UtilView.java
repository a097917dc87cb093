package com.taltator.pro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UtilView extends Activity {

    public static void runOnUi(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void closePage(Activity activity, boolean finish) {
        if (finish) {
            activity.finish();
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
