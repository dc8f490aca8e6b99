/*
 * Finds the activity most recently brought to the front by scanning the usage events of the last
 * ten seconds. One instance is shared per application context. Each check queries the system usage
 * service and calls the caller's listener synchronously.
 */
package com.leo.wifi.monitor;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Tells which app is in front, from the usage events of the last seconds.
 */
public class ForegroundMonitor {
    private static final long WINDOW_MS = 10 * 1000;
    private static ForegroundMonitor sInstance;
    private final Context mContext;

    public interface ForegroundListener {
        void onForeground(String foregroundPackage, String foregroundClass);
    }

    private ForegroundMonitor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ForegroundMonitor getInstance(Context context) {
        // A call with a different application context replaces the shared instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ForegroundMonitor(context);
        }
        return sInstance;
    }

    /**
     * Calls the listener with the last app that came to the front, if any did.
     */
    public void checkForeground(ForegroundListener listener) {
        UsageStatsManager usage = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usage.queryEvents(now - WINDOW_MS, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String pkg = null;
        String cls = null;
        // Each resumed event overwrites the previous one, so the one read last is kept; a null
        // event source ends the scan at once.
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                pkg = event.getPackageName();
                cls = event.getClassName();
            }
        }
        // When no activity was resumed in the last ten seconds, the listener is not called at all.
        if (pkg != null) {
            listener.onForeground(pkg, cls);
        }
    }
}
