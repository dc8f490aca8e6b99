/*
 * Routes engine events into the shared fields of the Ad instance it wraps. A click goes to the
 * listener, an optional ordered broadcast and the preload manager. A load marks the ad completed,
 * cancels its timeout and reports success. A failure from the current engine releases the ad and
 * hands the next engine to ad.doLoad. AdTimeoutTask reuses onAdLoadFailed for timeouts.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.content.Intent;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.tools.Debug;

class AdEngineCallback implements AdEngineListener {

    final Ad ad;

    AdEngineCallback(Ad ad) {
        this.ad = ad;
    }

    @Override
    public void onAdClicked(Campaign data, String adSlot) {
        if (ad.mLeoListener != null) {
            // The listener gets the slot stored on ad, while the broadcast and the preload report
            // below use the adSlot argument.
            ad.mLeoListener.onLeoAdClick(data, ad.mSlot);
        }
        if (LeoAdPlatform.clickBroadcastEnabled) {
            Context context = LeoAdPlatform.getContext();
            Intent intent = new Intent();
            intent.setAction("com.leo.platformlib.ad.onclick");
            intent.putExtra("adPos", adSlot);
            if (context != null) {
                context.sendOrderedBroadcast(intent, null);
            }
        }
        if (ad.mBaseNativeAd != null) {
            String preloadAdSourceName = ad.mBaseNativeAd.getObjectAddress();
            if (ad.mBaseNativeAd.getData() != null && !ad.mBaseNativeAd.getData().isEmpty()) {
                Debug.d("AD_LOG_PL", "广告 " + ad.mBaseNativeAd.getData().get(0).getAppName());
            }
            ad.preloadManager.onAdClick(adSlot, preloadAdSourceName);
        }
    }

    @Override
    public void onAdLoaded() {
        if (ad.mBaseNativeAd != null) {

            if (ad.mBaseNativeAd.getData() != null) {
                Debug.d(
                        "AD_LOG_PL",
                        "["
                                + (ad.mBaseNativeAd.getData().size() > 0 ? ad.mBaseNativeAd
                                        .getData().get(0).getAppName() : "")
                                + "]" + "被申請回來了");
            }
            // Setting isCompleted first turns a later AdTimeoutTask run into a no-op, and
            // removeCallbacks drops a queued one.
            ad.isCompleted = true;
            ad.handler.removeCallbacks(ad.timeOverRunnable);
            if (ad.mLeoListener != null) {
                ad.mLeoListener.onLeoAdLoadFinished(MNativeAd.ERR_OK, ad.mBaseNativeAd
                        .getData(), "ok");
            }
        }
    }

    @Override
    public void onAdLoadFailed(String adSourceName, String errorMsg) {
        if (ad.mCurrentEngine != null && ad.mCurrentEngine.engineKey.equals(adSourceName)) { // 防止回调重复
            ad.handler.removeCallbacks(ad.timeOverRunnable);
            if (ad.mBaseNativeAd != null) {
                ad.mBaseNativeAd.release();
            }
            ad.mBaseNativeAd = null;
            // Clearing the current engine makes a repeated failure report for the same key fall
            // through the guard above.
            ad.mCurrentEngine = null;

            BaseEngine nextEngine = ad.getCurrentEngine();
            // With no next engine the chain stops here without notifying mLeoListener.
            if (nextEngine != null) {
                ad.doLoad(nextEngine);
            }
        }

    }

}
