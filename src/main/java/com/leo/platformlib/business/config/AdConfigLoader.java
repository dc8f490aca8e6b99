/*
 * Parses ad_config.json from the app's files folder. Only when the whole file parses does it
 * replace both config objects on the LeoAdPlatform singleton. An optional cache section becomes a
 * CacheConfig, and each placement's sources become AdSourceConfig entries keyed by its position.
 * LeoAdPlatform.init calls loadLocalConfig right after it stores the application context.
 */
package com.leo.platformlib.business.config;

import android.content.Context;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.entity.AdConfig;
import com.leo.platformlib.entity.AdPlacementConfig;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.entity.CacheConfig;
import com.leo.platformlib.tools.Debug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the saved config, ad_config.json in the files folder, into LeoAdPlatform's adConfig and
 * adPlacementConfig.
 */
public class AdConfigLoader {
    private static AdConfigLoader sInstance;
    private final Context mContext;

    private AdConfigLoader(Context context) {
        mContext = context;
    }

    public static synchronized AdConfigLoader getInstance(Context context) {
        // Contexts are compared by reference, so a different Context instance builds a new loader,
        // while passing the same application context again reuses the existing one.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new AdConfigLoader(context);
        }
        return sInstance;
    }

    /**
     * A missing or bad file leaves the config as it was.
     */
    public void loadLocalConfig() {
        File file = new File(mContext.getFilesDir(), "ad_config.json");
        try {
            // A missing file or malformed JSON throws here, into the catch below, before either
            // config field is touched.
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject cache = root.optJSONObject("cache");
            // When a cache object exists, both valid_minutes and valid_fill_times are required;
            // getInt throws if either is missing, and that fails the whole load.
            AdConfig adConfig = new AdConfig(cache == null ? null
                    : new CacheConfig(cache.getInt("valid_minutes"), cache.getInt("valid_fill_times")));
            AdPlacementConfig placementConfig = new AdPlacementConfig();
            JSONArray placements = root.getJSONArray("placements");
            for (int i = 0; i < placements.length(); i++) {
                JSONObject placement = placements.getJSONObject(i);
                List<AdSourceConfig> sources = new ArrayList<>();
                JSONArray sourceArray = placement.getJSONArray("sources");
                for (int j = 0; j < sourceArray.length(); j++) {
                    JSONObject source = sourceArray.getJSONObject(j);
                    // Optional keys fall back to defaults: placement_id to an empty string,
                    // priority to 0 and max_wait to 8000 ms.
                    sources.add(new AdSourceConfig(source.getString("source"), source.optString("placement_id"),
                            source.optDouble("priority", 0), source.optLong("max_wait", 8000)));
                }
                // A repeated position replaces the earlier entry's sources and type. A missing
                // cache flag reads as false.
                placementConfig.put(placement.getString("position"), placement.optString("type"),
                        placement.optBoolean("cache"), sources);
            }
            // Both fields are assigned only after every placement has parsed, so a file that fails
            // partway never replaces the config.
            LeoAdPlatform.getInstance().adConfig = adConfig;
            LeoAdPlatform.getInstance().adPlacementConfig = placementConfig;
        } catch (Exception e) {
            // This goes through Debug, so it is silent unless init was called with debug true.
            Debug.e("AD_LOG_PL", "load local ad config failed: " + e);
        }
    }
}
