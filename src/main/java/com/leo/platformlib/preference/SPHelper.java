/*
 * Static access to the private leo_ad_platform SharedPreferences, opened from LeoAdPlatform's
 * context on every call, so LeoAdPlatform.init must run first.
 */
package com.leo.platformlib.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.leo.platformlib.LeoAdPlatform;

/**
 * The ad library's preferences file.
 */
public class SPHelper {
    private static SharedPreferences prefs() {
        return LeoAdPlatform.getContext().getSharedPreferences("leo_ad_platform", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void save(String key, int value) {
        // apply writes to disk in the background; a read right after still sees the new value.
        prefs().edit().putInt(key, value).apply();
    }
}
