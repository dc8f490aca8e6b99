/*
 * Wraps android.util.Log so that d and e print only when init was given debug true; before init,
 * nothing is logged.
 */
package com.leo.platformlib.tools;

import android.util.Log;

import com.leo.platformlib.LeoAdPlatform;

/**
 * Logs only in debug mode.
 */
public class Debug {
    public static void d(String tag, String msg) {
        if (LeoAdPlatform.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LeoAdPlatform.isDebugMode()) {
            Log.e(tag, msg);
        }
    }
}
