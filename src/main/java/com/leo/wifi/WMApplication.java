/*
 * Application setup. It publishes the instance, builds one Volley ImageLoader over a 4 MB bitmap
 * LruCache and warms that cache with the splash image. It then restarts the toolbox notification,
 * the float window service and the battery locker when their saved switches are on. Because the
 * statics are set in onCreate, getInstance and imageLoader return null before it runs.
 */
package com.leo.wifi;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.leo.wifi.business.BusinessManager;
import com.leo.wifi.dao.Business;
import com.leo.wifi.ui.battery.BatteryManager;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.ui.notification.NotificationHelper;
import com.leo.wifi.utils.IntentUtils;
import com.leo.wifi.utils.PreferenceUtils;

/**
 * The app's Application: the shared image loader and a main-looper handler. At start it loads the
 * splash material into the image cache and turns on again the features left switched on.
 */
public class WMApplication extends Application {
    private static WMApplication sInstance;
    public static ImageLoader imageLoader;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static WMApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The limit is 4 * 1024 * 1024 = 4194304 bytes, because sizeOf returns each bitmap's byte
        // count; for example, a 500x500 ARGB_8888 bitmap takes 1,000,000.
        final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // The ImageCache adapter lets Volley check and fill this memory cache before it goes to
        // the network.
        imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
        // The splash material is loaded into the cache now, so a later launch can show it at once.
        Business splash = BusinessManager.getInstance().getBusiness(1);
        // Skipped when business 1 is absent or has an empty store path.
        if (splash != null && !TextUtils.isEmpty(splash.getStorePath())) {
            // Both callbacks are empty, so a failed load is dropped without notice.
            imageLoader.get(splash.getStorePath(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
        // Each switch defaults to false, so a fresh install starts none of the three features.
        if (PreferenceUtils.getBoolean(this, "wifi_statusbar_toolbox", false)) {
            NotificationHelper.showToolbox();
        }
        if (PreferenceUtils.getBoolean(this, "add_desktop_float_window", false)) {
            IntentUtils.startService(this, FloatWindowService.class);
        }
        if (PreferenceUtils.getBoolean(this, "battery_locker_enable", false)) {
            BatteryManager.getInstance(this).enable();
        }
    }

    public void runDelayed(Runnable runnable, long delayMs) {
        // Posts to the main looper, so the runnable runs on the UI thread after delayMs.
        mHandler.postDelayed(runnable, delayMs);
    }
}
