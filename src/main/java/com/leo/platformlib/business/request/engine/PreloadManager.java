package com.leo.platformlib.business.request.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Records, per slot, the last ad that was clicked.
 */
class PreloadManager {
    private final Map<String, String> mClickedAds = new HashMap<>();

    void onAdClick(String slot, String adAddress) {
        mClickedAds.put(slot, adAddress);
    }
}
