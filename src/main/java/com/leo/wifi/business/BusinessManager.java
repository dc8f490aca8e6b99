/*
 * Looks up one operations material by type in a JSON array kept in business.json in the app's
 * files folder. Each call reads and parses the whole file again, so a change to the file shows on
 * the next lookup. A missing file, a parse error or no matching type each give null.
 */
package com.leo.wifi.business;

import com.leo.wifi.WMApplication;
import com.leo.wifi.dao.Business;
import com.leo.wifi.toolbox.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The operations materials, read from business.json in the app's files folder:
 * [{"type":1,"store_path":"http://..."}].
 */
public class BusinessManager {
    /**
     * Created when the class loads; it keeps no state between lookups.
     */
    private static final BusinessManager sInstance = new BusinessManager();

    public static BusinessManager getInstance() {
        return sInstance;
    }

    /**
     * The material of this type, or null.
     */
    public Business getBusiness(int type) {
        File file = new File(WMApplication.getInstance().getFilesDir(), "business.json");
        if (!file.exists()) {
            return null;
        }
        try {
            JSONArray items = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // The first matching item wins and later duplicates are ignored, and optInt gives
                // 0 for an item without a type. Example: getBusiness(3) on
                // [{"type":1,...},{"type":3,"store_path":"p"}] returns Business(3, "p").
                if (item.optInt("type") == type) {
                    return new Business(type, item.optString("store_path"));
                }
            }
        } catch (Exception e) {
            DebugLog.error("BusinessManager", "bad business.json: " + e);
        }
        return null;
    }
}
