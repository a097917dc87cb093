// Stand-in for the outside event-report library com.github.objjson, which no registry serves:
// it only writes one log line for each event that the screens report.
package com.github.objjson;

import android.util.Log;

public class JsonObj {

    private static final String TAG = "JsonObj";

    /** Records that the page under this key was shown. */
    public static void acToR(String key) {
        Log.i(TAG, "page shown: " + key);
    }

    /** Records that the page under this key was closed from its menu. */
    public static void tcToR(String key) {
        Log.i(TAG, "page closed from menu: " + key);
    }
}
