/*
 * Thin wrappers over Android logging: debug and error lines with the caller's tag, and verbose
 * enter and exit traces under one fixed tag that name the calling method.
 */
package com.leo.wifi.toolbox.debug;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "WifiManager";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void traceEnter() {
        Log.v(TAG, "enter " + caller());
    }

    public static void traceExit() {
        Log.v(TAG, "exit " + caller());
    }

    private static String caller() {
        // Index 2 skips caller() and traceEnter or traceExit, which reaches the method that asked
        // for the trace.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getClassName() + "." + element.getMethodName();
    }
}
