/*
 * Stand-in for the maker's analytics and update SDK, which cannot be had: events are logged.
 */
package com.leo.analytics;

import android.util.Log;

public class LeoAgent {
    public static void onEvent(String eventId, String value) {
        Log.i("LeoAgent", eventId + "=" + value);
    }
}
