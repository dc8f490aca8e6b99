/*
 * Stand-in for the maker's analytics and update SDK, which cannot be had: events are logged, and an
 * update check opens the app's store page.
 */
package com.leo.analytics;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class LeoAgent {
    public static void onEvent(String eventId, String value) {
        Log.i("LeoAgent", eventId + "=" + value);
    }

    public static void checkUpdate() {
        Application app = ActivityThread.currentApplication();
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
