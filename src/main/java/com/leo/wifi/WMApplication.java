package com.leo.wifi;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's Application.
 */
public class WMApplication extends Application {
    private static WMApplication sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static WMApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public void runDelayed(Runnable runnable, long delayMs) {
        mHandler.postDelayed(runnable, delayMs);
    }
}
