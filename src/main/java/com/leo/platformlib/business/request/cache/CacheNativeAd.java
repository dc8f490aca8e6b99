package com.leo.platformlib.business.request.cache;

import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.entity.CacheConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Native ad that can be kept in the cache. Valid while loaded, not expired and not clicked.
 *
 */
@Deprecated
public abstract class CacheNativeAd extends BaseNativeAd {

    /**
     * Defaults: valid for 1 hour (3,600,000 ms) and for 3 fills. A CacheConfig overrides both.
     */
    private long mCacheValidTime = 3600000;
    private boolean mHasBeenClicked;
    private int mCacheValidFillTimes = 3;

    private List<CacheObserver> mObservers = new ArrayList<>();

    /**
     * Age counts from construction, not from when the ad finished loading.
     */
    private long mBirthTime = System.currentTimeMillis();
    private int mImplTimes = 0;
    private int mFillTimes = 0;

    protected CacheNativeAd() {
        CacheConfig config = LeoAdPlatform.getInstance().adConfig.getCacheConfig();
        if (config != null) {
            // Minutes to milliseconds. For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000
            // ms.
            mCacheValidTime = config.getValidMinutes() * 60 * 1000;
            mCacheValidFillTimes = config.getValidFillTimes();
        }
    }

    @Override
    public boolean isValid() {
        // Valid only while loaded, younger than mCacheValidTime and never clicked. After one click
        // it stays invalid for good.
        boolean notExpired = System.currentTimeMillis() - mBirthTime < mCacheValidTime;
        boolean filled = isLoaded();
        return filled && notExpired && !mHasBeenClicked;
    }

    /**
     * The fill count is not part of isValid(), so callers have to check it separately.
     */
    public boolean isFillTimesAccomplished() {
        return mFillTimes >= mCacheValidFillTimes;
    }

    protected void updateCampaignSymbolForCache(List<Campaign> infoList) {
        if (infoList != null) {
            for (Campaign campaign : infoList) {
                campaign.setIsFromGlobalCache(true);
            }
        }
    }

    protected void recordAdHasBeenClicked() {
        mHasBeenClicked = true;
    }

    public void increaseAdFillTime() {
        mFillTimes++;
    }

    /**
     * Each registerView overload here only counts an impression.
     */
    @Override
    public void registerView(ViewGroup container, Campaign campaign) {
        mImplTimes++;
    }

    @Override
    public void registerView(ViewGroup target, ViewGroup container, Campaign campaign) {
        mImplTimes++;
    }

    @Override
    public void registerView(ViewGroup container, Map<NativeAdViewComponent, View> viewMap, List<NativeAdViewComponent> clickViews) {
        mImplTimes++;
    }

    /**
     * Each observer is called once, and then the list is cleared. These observers are separate
     * from the ones AdCacheManager keeps per ad.
     */
    public synchronized void notifyAdCacheInvalid() {
        for (CacheObserver observer : mObservers) {
            observer.onAdCacheInvalid();
        }
        mObservers.clear();
    }

    /**
     * An observer that is already present is ignored, unlike in AdCacheManager's per-ad lists.
     */
    public synchronized void addAdCacheObserver(CacheObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void removeAdCacheObserver(CacheObserver observer) {
        mObservers.remove(observer);
    }
}
