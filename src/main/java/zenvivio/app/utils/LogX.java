/*
 * Sends debug and error logs under one shared tag.
 */
package zenvivio.app.utils;

import android.util.Log;

public class LogX {
    private static final String TAG = "zenvivio";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
