package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Keeps prepared native ads in a cache.
 * set listener see{@link AdCacheManager#setCacheAdProcessListener} to
 * get fill, impression and click events of cached ads
 *
 */
public class AdCacheManager {
    private static AdCacheManager sInstance;

    private Queue<BaseNativeAd> mPreparedCacheAdQueue = new ArrayDeque<BaseNativeAd>();

    private Map<BaseNativeAd, CacheTask> mCacheTaskMap = new HashMap<BaseNativeAd, CacheTask>();

    private Map<BaseNativeAd, List<CacheObserver>> mCacheAdObserversMap = new HashMap<BaseNativeAd, List<CacheObserver>>();

    private LeoCacheAdProcessListener mCacheAdProcessListener;

    private AdCacheManager() {

    }

    /**
     * Created lazily without locking. The queue and maps are plain unsynchronized collections, so
     * use them from one thread at a time.
     */
    public static AdCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdCacheManager();
        }
        return sInstance;
    }

    public void setCacheAdProcessListener(LeoCacheAdProcessListener listener) {
        mCacheAdProcessListener = listener;
    }

    public boolean containsInCache(BaseNativeAd nativeAd) {
        return mPreparedCacheAdQueue.contains(nativeAd);
    }

    /**
     * Null counts as invalid.
     */
    public boolean isCacheAdValid(BaseNativeAd nativeAd) {
        return nativeAd != null && nativeAd.isValid();
    }

    /**
     * Returns the first valid ad in insertion order, or null if there is none. Invalid ads are
     * skipped but stay in the queue.
     */
    public BaseNativeAd getValidCacheAd() {
        try {
            for (BaseNativeAd cachedAd : mPreparedCacheAdQueue) {
                if (cachedAd.isValid()) {
                    return cachedAd;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order: leave the queue, delete the image files, release, then notify. File deletion reads
     * the ad's first campaign, so it is done before release().
     */
    public void clearCacheAd(BaseNativeAd ad) {
        mPreparedCacheAdQueue.remove(ad);
        CacheFiles.deleteCacheFiles(ad);
        ad.release();
        notifyAdCacheInvalid(ad);
    }

    /**
     * A null ad is ignored. Duplicates are not filtered, so an observer registered twice is
     * notified twice.
     */
    public void registerNativeAdCacheObserver(BaseNativeAd nativeAd, CacheObserver observer) {
        if (nativeAd != null) {
            List<CacheObserver> observers = mCacheAdObserversMap.get(nativeAd);
            if (observers == null) {
                observers = new ArrayList<CacheObserver>();
                mCacheAdObserversMap.put(nativeAd, observers);
            }
            observers.add(observer);
            Debug.d("AD_LOG_PL", "register native ad cache observer, current size:" + observers.size());
        }
    }

    /**
     * Removes one occurrence only. The list stays in the map even when it becomes empty.
     */
    public void unregisterAdCacheObserver(BaseNativeAd nativeAd, CacheObserver observer) {
        if (nativeAd != null) {
            List<CacheObserver> observers = mCacheAdObserversMap.get(nativeAd);
            if (observers != null) {
                boolean result = observers.remove(observer);
                Debug.d("AD_LOG_PL", "unregister native ad cache observer, result:" +
                        result + ", current size:" + observers.size());
            }
        }
    }

    /**
     * Drops the observers without calling them, so they never learn the ad was not cached.
     */
    private void clearAdCacheObservers(BaseNativeAd nativeAd) {
        if (nativeAd != null) {
            List<CacheObserver> observers = mCacheAdObserversMap.remove(nativeAd);
            if (observers != null) {
                observers.clear();
                Debug.d("AD_LOG_PL", "clear native ad cache observers");
            }
        }
    }

    private void notifyAdCacheInvalid(BaseNativeAd nativeAd) {
        if (nativeAd != null) {
            // The entry is removed before iterating, so one invalidation notifies each
            // registration at most once.
            List<CacheObserver> observers = mCacheAdObserversMap.remove(nativeAd);
            if (observers != null) {
                Debug.d("AD_LOG_PL", "notify ad cache invalid, register observers:" + observers.size());
                for (CacheObserver observer : observers) {
                    observer.onAdCacheInvalid();
                }
            }
        }
    }

    /**
     * Both images must succeed for the ad to be cached. On any failure, its observers are dropped
     * silently. The task leaves the map and is released either way.
     */
    final void updateCacheTask(BaseNativeAd nativeAd, boolean isCoverDownloaded, boolean isIconDownloaded) {
        if (isCoverDownloaded && isIconDownloaded) {
            sendNativeAdToCache(nativeAd);
        } else {
            Debug.d("AD_LOG_PL", "cache ad resource download failed with " + nativeAd.engineKey);
            clearAdCacheObservers(nativeAd);
        }
        CacheTask task = mCacheTaskMap.remove(nativeAd);
        if (task != null) {
            task.release();
        }
    }

    private void sendNativeAdToCache(BaseNativeAd nativeAd) {
        if (!mPreparedCacheAdQueue.isEmpty()) {
            Debug.d("AD_LOG_PL", "try save new native ad, clear odds size:" + mPreparedCacheAdQueue.size());
            for (BaseNativeAd cachedAd : mPreparedCacheAdQueue) {
                if (!cachedAd.isValid()) {
                    clearCacheAd(cachedAd);
                }
            }
            // After this, the queue holds only the new ad. Valid older ads leave the queue without
            // release or observer notification.
            mPreparedCacheAdQueue.clear();
        }

        if (LeoAdPlatform.isDebugMode()) {
            Debug.d("AD_LOG_PL", "cache native ad, simple info:" + nativeAd.getAdSimpleInfo());
        }
        mPreparedCacheAdQueue.add(nativeAd);
    }

    /**
     * ads from inmobi are not cached
     */
    private boolean isNativeAdSourceCanBeCached(BaseNativeAd nativeAd) {
        // A null engineKey counts as cacheable.
        return !"inmobi".equals(nativeAd.engineKey);
    }

    /**
     * True means caching was accepted or started, not finished. "admob" ads skip image downloads.
     * "inmobi" ads and null return false.
     */
    public boolean cacheNativeAd(BaseNativeAd nativeAd) {
        Debug.d("AD_LOG_PL", "try cache native ad");
        if (nativeAd != null) {
            if ("admob".equals(nativeAd.engineKey)) {
                Debug.d("AD_LOG_PL", "admob native ad, no need to cache drawables");
                updateCacheTask(nativeAd, true, true);
                return true;
            } else if (isNativeAdSourceCanBeCached(nativeAd)) {
                CacheTask cacheTask = new CacheTask(nativeAd);
                // The task is mapped and given its listener before start(), so a completion
                // reported during start() still finds and releases it.
                mCacheTaskMap.put(nativeAd, cacheTask);
                cacheTask.setListener(new CacheDownloadCallback(this));
                cacheTask.start();
                return true;
            }
        }
        return false;
    }

    /**
     * The fill, impression and click reports are dropped when no listener is set.
     */
    public void reportCacheAdFilled(String adSource, String slotName) {
        if (mCacheAdProcessListener != null) {
            Debug.d("AD_LOG_PL", "cache ad fill ad source=" + adSource + ", slot name=" + slotName);
            mCacheAdProcessListener.onCacheAdFilled(adSource, slotName);
        }
    }

    public void reportCacheAdImpl(String adSource, String slotName) {
        if (mCacheAdProcessListener != null) {
            Debug.d("AD_LOG_PL", "cache ad impl ad source=" + adSource + ", slot name=" + slotName);
            mCacheAdProcessListener.onCacheAdImpl(adSource, slotName);
        }
    }

    public void reportCacheAdClick(String adSource, String slotName) {
        if (mCacheAdProcessListener != null) {
            Debug.d("AD_LOG_PL", "cache ad click ad source=" + adSource + ", slot name=" + slotName);
            mCacheAdProcessListener.onCacheAdClick(adSource, slotName);
        }
    }

}
