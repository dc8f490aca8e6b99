/*
 * Wraps one com.facebook.ads NativeAd and serves as its AdListener. On load it stores a single
 * Campaign built from the title, icon and cover URLs, then forwards onAdLoaded. On error it
 * forwards the message, and no-fill errors are also counted for the slot. Clicks forward the first
 * campaign and the slot. Each registerView form calls the superclass first, then hands the
 * container, or each listed click view, to registerViewForInteraction.
 */
package com.leo.platformlib.business.request.engine.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.CacheNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.business.request.engine.NoFillTracker;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A Facebook native ad: one campaign on fill, no-fills counted by NoFillTracker.
 */
class FacebookNativeAd extends CacheNativeAd implements AdListener {
    private final NativeAd mNativeAd;
    private final String mSlot;
    /**
     * Null until onAdLoaded runs; isLoaded and getData both depend on it.
     */
    private List<Campaign> mData;

    FacebookNativeAd(Context context, String placementId, String slot) {
        engineKey = "facebook";
        mSlot = slot;
        mNativeAd = new NativeAd(context, placementId);
        // This object receives the SDK's load, error and click callbacks.
        mNativeAd.setAdListener(this);
    }

    void load() {
        mNativeAd.loadAd();
    }

    @Override
    public List<Campaign> getData() {
        return mData;
    }

    @Override
    public boolean isLoaded() {
        return mData != null;
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        // Only one campaign is ever built, so index 0 in onAdClicked is the whole ad.
        mData = Collections.singletonList(new Campaign(ad.getAdTitle(), ad.getAdIconUrl(), ad.getAdCoverImageUrl()));
        // A fill clears this slot and engine's no-fill count. The listener is checked next because
        // it may be unset.
        NoFillTracker.resetNoFillTimes(mSlot, engineKey);
        if (mEngineListener != null) {
            mEngineListener.onAdLoaded();
        }
    }

    @Override
    public void onError(NativeAd ad, AdError error) {
        // Only the no-fill code is counted; other errors still reach the listener but leave the
        // count unchanged.
        if (error.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
            NoFillTracker.increaseNoFillTimes(mSlot, engineKey);
        }
        if (mEngineListener != null) {
            mEngineListener.onAdLoadFailed(engineKey, error.getErrorMessage());
        }
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        // Runs before the listener check, so the click is recorded even when no listener is set.
        recordAdHasBeenClicked();
        if (mEngineListener != null) {
            mEngineListener.onAdClicked(mData.get(0), mSlot);
        }
    }

    @Override
    public void registerView(ViewGroup container, Campaign campaign) {
        super.registerView(container, campaign);
        // The SDK makes the whole container clickable.
        mNativeAd.registerViewForInteraction(container);
    }

    @Override
    public void registerView(ViewGroup target, ViewGroup container, Campaign campaign) {
        super.registerView(target, container, campaign);
        // The target, and the icon in the four-argument form, go only to the superclass; the SDK
        // receives just the container.
        mNativeAd.registerViewForInteraction(container);
    }

    @Override
    public void registerView(ViewGroup icon, ViewGroup target, ViewGroup container, Campaign campaign) {
        super.registerView(icon, target, container, campaign);
        mNativeAd.registerViewForInteraction(container);
    }

    @Override
    public void registerView(ViewGroup container, Map<NativeAdViewComponent, View> viewMap,
                             List<NativeAdViewComponent> clickViews) {
        super.registerView(container, viewMap, clickViews);
        // Only the components listed in clickViews are registered, each looked up in viewMap; the
        // container itself is not passed to the SDK here.
        for (NativeAdViewComponent component : clickViews) {
            mNativeAd.registerViewForInteraction(viewMap.get(component));
        }
    }

    @Override
    public void unregisterView() {
        // Both unregisterView and release simply delegate to the SDK ad.
        mNativeAd.unregisterView();
    }

    @Override
    public void release() {
        mNativeAd.destroy();
    }
}
