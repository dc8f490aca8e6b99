package com.leo.platformlib;

import android.content.Context;

import com.leo.platformlib.business.config.AdConfigLoader;
import com.leo.platformlib.entity.AdConfig;
import com.leo.platformlib.entity.AdPlacementConfig;

/**
 * Entry point of the ad library: keeps the application context, the debug flag and the loaded config.
 */
public class LeoAdPlatform {
    private static final LeoAdPlatform sInstance = new LeoAdPlatform();
    private static Context sContext;
    private static boolean sDebugMode;

    /**
     * When true, every ad click is also sent as the ordered broadcast "com.leo.platformlib.ad.onclick".
     */
    public static boolean clickBroadcastEnabled;

    public AdConfig adConfig = new AdConfig(null);
    public AdPlacementConfig adPlacementConfig = new AdPlacementConfig();

    public static LeoAdPlatform getInstance() {
        return sInstance;
    }

    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
        sDebugMode = debug;
        AdConfigLoader.getInstance(sContext).loadLocalConfig();
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }
}
