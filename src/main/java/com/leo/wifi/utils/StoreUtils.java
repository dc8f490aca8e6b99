package com.leo.wifi.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.lltk.wifimanager.R;

public class StoreUtils {
    /**
     * The app's store page.
     */
    public static void openRating() {
        open("market://details?id=" + WMApplication.getInstance().getPackageName());
    }

    public static void openFacebook() {
        open(WMApplication.getInstance().getString(R.string.facebook_page_url));
    }

    private static void open(String uri) {
        try {
            WMApplication.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            DebugLog.error("StoreUtils", "no app opens " + uri);
        }
    }
}
