package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.business.request.Campaign;

/**
 * What an engine's ad reports to the loader that requested it.
 */
public interface AdEngineListener {
    void onAdClicked(Campaign data, String adSlot);

    void onAdLoaded();

    void onAdLoadFailed(String adSourceName, String errorMsg);
}
