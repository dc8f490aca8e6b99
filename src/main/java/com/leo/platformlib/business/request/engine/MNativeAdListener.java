/*
 * Turns engine callbacks into MNativeAd state changes and app notifications. A click is reported
 * to the cache when the ad came from it. A load is announced and optionally cached. A failure from
 * the current engine releases the ad and re-enters loadNativeAdInner for the next attempt.
 */
package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.AdCacheManager;
import com.leo.platformlib.tools.Debug;

/**
 * One per MNativeAd load; reads and resets its package-visible fields.
 */
class MNativeAdListener implements AdEngineListener {

    final MNativeAd nativeAd;

    MNativeAdListener(MNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAdClicked(Campaign data, String adSlot) {

        if (nativeAd.canBeTreatAsCache()) { // 缓存情况下的点击上报
            AdCacheManager.getInstance().reportCacheAdClick(nativeAd.mBaseNativeAd.engineKey,
                    nativeAd.mAdPosition);
        }

        if (nativeAd.mLeoListener != null) {
            // The listener gets the stored position, while the broadcast uses the slot passed by
            // the engine.
            nativeAd.mLeoListener.onLeoAdClick(data, nativeAd.mAdPosition);
        }

        nativeAd.sendAdEventBroadcastIfNeeded(adSlot);
    }

    @Override
    public void onAdLoaded() {
        if (nativeAd.mBaseNativeAd != null) {

            if(LeoAdPlatform.isDebugMode()) {
                if (nativeAd.mBaseNativeAd.getData() != null) {
                    Debug.d(
                            "AD_LOG_PL",
                            "["
                                    + (nativeAd.mBaseNativeAd.getData().size() > 0
                                    ? nativeAd.mBaseNativeAd.getData().get(0).getAppName() : "")
                                    + "]" + "被申請回來了");
                }
            }

            nativeAd.mBaseNativeAd.setEngineListener(null); // avoid double invoke loaded result

            if (nativeAd.mLeoListener != null) {
                nativeAd.mLeoListener.onLeoAdLoadFinished(MNativeAd.ERR_OK, nativeAd.mBaseNativeAd.getData(), "ok");
            }
            if (nativeAd.mNeedUseCacheAd) {
                // Only an ad the cache accepted gets this instance as observer, so that
                // onAdCacheInvalid can clear it later.
                if (AdCacheManager.getInstance().cacheNativeAd(nativeAd.mBaseNativeAd)) {
                    AdCacheManager.getInstance().registerNativeAdCacheObserver(nativeAd.mBaseNativeAd, nativeAd);
                }
            }
        }
    }

    @Override
    public void onAdLoadFailed(String adSourceName, String errorMsg) {
        // Reports from any other source are ignored, as is a second report after mCurrentEngine is
        // cleared below.
        if (nativeAd.mCurrentEngine != null && nativeAd.mCurrentEngine.getAdSource().equals(adSourceName)) { // 防止回调重复

            if (nativeAd.mLeoAdProcessListener != null) {
                nativeAd.mLeoAdProcessListener.onLeoAdLoadProcessFailed(adSourceName, errorMsg);
            }

            if (nativeAd.mBaseNativeAd != null) {
                // Detached before release, as in onAdLoaded.
                nativeAd.mBaseNativeAd.setEngineListener(null);
                nativeAd.mBaseNativeAd.release();
            }
            nativeAd.mBaseNativeAd = null;
            nativeAd.mCurrentEngine = null;
            // Re-entry checks the cache if this was the first attempt and caching is on; otherwise
            // it moves to the next engine.
            nativeAd.loadNativeAdInner();
        }
    }
}
