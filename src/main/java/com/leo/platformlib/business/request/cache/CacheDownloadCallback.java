package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;

/**
 * Passes CacheTask completion on to the manager, keeping the cover-then-icon order of
 * updateCacheTask's flags.
 */
class CacheDownloadCallback implements CacheTask.DownloadListener {
    final AdCacheManager manager;

    CacheDownloadCallback(AdCacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDownloadFinished(BaseNativeAd adInfo, boolean coverSuccess, boolean iconSuccess) {
        Debug.d("AD_LOG_PL", "native ad drawables downloading finish, cover downloaded:" +
                coverSuccess + ", icon downloaded:" + iconSuccess);
        manager.updateCacheTask(adInfo, coverSuccess, iconSuccess);
    }
}
