/*
 * Loads one native ad for a position by walking a queue of engines built from placement config,
 * with one optional fallback to the shared ad cache. It then forwards view registration, pause,
 * resume and destroy to the loaded ad. load rebuilds the queue, resets per-load state and calls
 * loadNativeAdInner, which pops an engine via getNextEngine and requests from it.
 * MNativeAdListener writes the package fields here and calls loadNativeAdInner again after each
 * failure. So a load runs one engine, at most one cache check, then the remaining engines. Neither
 * getNextEngine nor destroy releases an ad the cache holds.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.config.AdConfigLoader;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.AdCacheManager;
import com.leo.platformlib.business.request.cache.CacheObserver;
import com.leo.platformlib.business.request.optimize.AdOptimizeComparator;
import com.leo.platformlib.entity.AdPlacementConfig;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MNativeAd implements CacheObserver {

    /**
     * 0:成功
     */
    public static final int ERR_OK = 0;

    /**
     * -1:没有配置文件
     */
    public static final int ERR_NO_CONFIG = -1;

    /**
     * -2:slot为空
     */
    public static final int ERR_SLOT_EMPTY = -2;
    /**
     * 广告源即配置文件，是否成功加载
     */
    private boolean mAdSourceLoaded = false;

    /**
     * 广告引擎队列
     */
    private LinkedList<OptimizedAdEngine> mEngines;
    // 广告位置标识
    String mAdPosition;

    /**
     * 当前广告引擎
     */
    OptimizedAdEngine mCurrentEngine;
    // 当前申请到的广告
    BaseNativeAd mBaseNativeAd;
    // app持有的接口
    LeoListener mLeoListener;
    // 广告请求过程的接口
    LeoAdProcessListener mLeoAdProcessListener;
    // 请求类型
    private AdTypeObject mRequestType;

    /**
     * A weak reference does not keep the context from being collected; get() may then return null,
     * and OptimizedAdEngine falls back to the context-free load.
     */
    private WeakReference<Context> mActivityContextRef;
    private AdEngineListener mEngineListener;

    /**
     * Set from the placement config by prepareAdEngines; it keeps its old value when no sources
     * are found.
     */
    boolean mNeedUseCacheAd;
    /**
     * Set true only by the cache path of loadNativeAdInner, and only when a listener is present;
     * it is reset whenever an engine is tried.
     */
    private boolean mIsFromCache;
    /**
     * Counts engine requests started by the current load; needTryCacheAd reads it.
     */
    private int mAttemptsTimes;

    public MNativeAd(String adPosition) {
        mEngines = new LinkedList<>();
        mActivityContextRef = new WeakReference<>(null);
        mEngineListener = createEngineListener();
        mNeedUseCacheAd = false;
        this.mAdPosition = adPosition;
        mIsFromCache = false;
        mAttemptsTimes = 0;
    }

    public boolean isValid() {
        return mBaseNativeAd != null && mBaseNativeAd.isLoaded() && mBaseNativeAd.isValid();
    }

    private void clearEngine() {
        if (!mEngines.isEmpty()) {
            mEngines.clear();
        }
    }

    /**
     * Pops the next engine to try. When the queue is empty it instead tells the listener -9999 and
     * returns null; the message depends on whether config ever produced sources.
     */
    private OptimizedAdEngine getNextEngine() {
        OptimizedAdEngine adEngine = null;
        if (mEngines.isEmpty()) {
            if (mLeoListener != null) {
                mLeoListener.onLeoAdLoadFailed(-9999, mAdSourceLoaded ? "no ad" : "广告源配置请求没有成功, 或者广告源配置被过滤掉了!");
            }
        } else {
            // The cache owns a cached ad, so only an ad it does not hold is released.
            if (mBaseNativeAd != null && !AdCacheManager.getInstance().containsInCache(mBaseNativeAd)) {  // 对于之前未展示的广告进行资源释放。
                mBaseNativeAd.release();
            }
            // The popped engine stays as mCurrentEngine so the listener can match failure reports
            // to it.
            mCurrentEngine = mEngines.pop();
            adEngine = mCurrentEngine;

            if (adEngine != null) {
                String adSource = adEngine.getAdSource();
                // A source at its no-fill limit is skipped once: with the counter at 5 it drops to
                // 4, so the next pop of that source is requested again.
                if (NoFillTracker.isNoFillLimitReached(mAdPosition, adSource)) {
                    Debug.d("AD_LOG_PL", " skip ad once cause by no fill continually, ad position="
                            + mAdPosition + ", ad source=" + adSource);

                    NoFillTracker.decreaseNoFillTimes(mAdPosition, adSource);

                    if(mLeoAdProcessListener != null) {
                        mLeoAdProcessListener.onLeoAdLoadSkip(mAdPosition, adSource);
                    }
                    // Recursion keeps popping until it finds a usable engine or reaches an empty
                    // queue, which then reports failure to the listener.
                    return getNextEngine();
                }
            }
        }
        return adEngine;
    }

    /**
     * True only after exactly one engine request of this load. Each load starts at count 0 and
     * goes straight to an engine. After that engine fails, count 1 makes the retry check the
     * cache. From count 2 on the cache is not tried again.
     */
    private boolean needTryCacheAd() {
        return mAttemptsTimes == 1 && mNeedUseCacheAd;
    }

    final void loadNativeAdInner() {
        // Reached at count 1 only when the first engine of this load has failed and called back
        // here; a cache miss falls through to the engines.
        if (needTryCacheAd()) {
            Debug.d("AD_LOG_PL", "try load native ad from cache");
            BaseNativeAd cacheAd = AdCacheManager.getInstance().getValidCacheAd();
            if (cacheAd != null) {  // 有缓存广告
                Debug.d("AD_LOG_PL", "native ad returns from cache");
                mBaseNativeAd = cacheAd;
                mBaseNativeAd.setEngineListener(null);
                if (mLeoListener != null) {
                    // Without a listener the ad is still taken from the cache, but mIsFromCache
                    // stays false and no fill is reported.
                    mIsFromCache = true;

                    mLeoListener.onLeoAdLoadFinished(0, mBaseNativeAd.getData(), "ok");
                    AdCacheManager.getInstance().reportCacheAdFilled(mBaseNativeAd.engineKey, mAdPosition);
                }
                // Registering as an observer lets the cache call onAdCacheInvalid, which drops
                // this instance's references.
                AdCacheManager.getInstance().registerNativeAdCacheObserver(cacheAd, this);
                return;
            }
        }

        // Reset here so an engine-loaded ad never passes canBeTreatAsCache.
        mIsFromCache = false;
        OptimizedAdEngine engine = getNextEngine();
        if (engine != null) {
            Debug.d("AD_LOG_PL", engine.getAdSource() + " load 正常请求");
            if(mLeoAdProcessListener != null) {
                mLeoAdProcessListener.onLeoAdLoadProcessStart(engine.getAdSource());
            }

            // Counted before requestAd, so a failure reported during that call already sees this
            // attempt when it re-enters here.
            mAttemptsTimes++;
            mBaseNativeAd = engine.requestAd(mActivityContextRef.get(), mAdPosition, mRequestType, mEngineListener);
        } else {
            Debug.d("AD_LOG_PL", "can not find next ad engine, finished");
        }
    }

    /**
     * All three must hold: an ad exists, the cache still has it, and this load took it from the
     * cache. An ad this instance loaded and then cached has mIsFromCache false, so it fails here.
     */
    final boolean canBeTreatAsCache() {
        return mBaseNativeAd != null
                && AdCacheManager.getInstance().containsInCache(mBaseNativeAd) && mIsFromCache;
    }

    private AdEngineListener createEngineListener() {
        return new MNativeAdListener(this);
    }

    /**
     * When the platform flag is on, sends an ordered broadcast with the slot as "adPos" and no
     * receiver permission; nothing is sent without a platform context.
     */
    final void sendAdEventBroadcastIfNeeded(String adSlot) {
        if (LeoAdPlatform.clickBroadcastEnabled) {
            Context context = LeoAdPlatform.getContext();
            Intent intent = new Intent();
            intent.setAction("com.leo.platformlib.ad.onclick");
            intent.putExtra("adPos", adSlot);
            if (context != null) {
                context.sendOrderedBroadcast(intent, null);
            }
        }
    }

    /**
     * 单独的加载方法
     */
    public void load(AdTypeObject requestType, LeoListener listener) {
        // Emptied first so that a config with no sources leaves the queue empty and getNextEngine
        // reports failure instead of reusing old engines.
        clearEngine();
        prepareAdEngines();
        // Set after prepareAdEngines and before loadNativeAdInner, so any immediate failure
        // reaches this listener.
        mLeoListener = listener;
        // A new load counts its attempts afresh and gets a listener even after the cache cleared it.
        mAttemptsTimes = 0;
        mEngineListener = createEngineListener();

        mRequestType = requestType;
        loadNativeAdInner();
    }

    /**
     * Sets the process listener, which the two-argument load leaves unchanged, then delegates.
     */
    public void load(AdTypeObject requestType, LeoListener listener, LeoAdProcessListener leoAdProcessListener) {
        this.mLeoAdProcessListener = leoAdProcessListener;
        load(requestType, listener);
    }

    public void load(Context ctx, AdTypeObject requestType, LeoListener listener, LeoAdProcessListener leoAdProcessListener) {
        // Replaces the weak context; the other overloads keep whichever context was set last.
        mActivityContextRef = new WeakReference<>(ctx);
        load(requestType, listener, leoAdProcessListener);
    }

    public void pause() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.pause();
        }
    }

    public void resume() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.resume();
        }
    }

    public void registerView(ViewGroup root, Campaign data) {
        if (root != null) {
            registerView(null, root, data);
        }
    }

    /**
     * Registers a View from a custom layout to an ad.
     */
    public void registerView(ViewGroup parent, ViewGroup root, Campaign data) {
        if (mBaseNativeAd != null && root != null) {
            // Re-attaches mEngineListener, which MNativeAdListener.onAdLoaded and the cache path
            // had cleared, so the ad's click callbacks reach this instance.
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.setEngineListener(mEngineListener);
            mBaseNativeAd.registerView(parent, root, data);

            if (canBeTreatAsCache()) {  // 来自于缓存的广告，需要上报展示
                AdCacheManager.getInstance().reportCacheAdImpl(mBaseNativeAd.engineKey, mAdPosition);
            }
        }
    }

    /**
     * Registers a View from a custom layout to an ad.
     */
    public void registerView(ViewGroup icon, ViewGroup parent, ViewGroup root, Campaign data) {
        if (mBaseNativeAd != null && parent != null) {
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.setEngineListener(mEngineListener);
            mBaseNativeAd.registerView(icon, parent, root, data);

            if (canBeTreatAsCache()) {  // 来自于缓存的广告，需要上报展示
                AdCacheManager.getInstance().reportCacheAdImpl(mBaseNativeAd.engineKey, mAdPosition);
            }
        }
    }

    /**
     * Registers a View from a custom layout to an ad.
     */
    public void registerView(ViewGroup root, Map<NativeAdViewComponent, View> components,
                             List<NativeAdViewComponent> clickComponentList) {
        if (mBaseNativeAd != null && root != null) {
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.setEngineListener(mEngineListener);
            mBaseNativeAd.registerView(root, components, clickComponentList);

            if (canBeTreatAsCache()) {  // 来自于缓存的广告，需要上报展示
                AdCacheManager.getInstance().reportCacheAdImpl(mBaseNativeAd.engineKey, mAdPosition);
            }
        }
    }

    /**
     * 注销广告点击事件。
     */
    public void unregisterView() {
        if (mBaseNativeAd != null) {
            // Detached before unregistering so no further clicks are forwarded for this instance.
            mBaseNativeAd.setEngineListener(null);
            mBaseNativeAd.unregisterView();
        }
    }

    /**
     * After this the instance forwards no events until it loads again. Until then, registerView
     * calls attach the now-null listener.
     */
    private void clearAdStuffReference() {
        mBaseNativeAd = null;
        mEngineListener = null;
        mLeoListener = null;
        mLeoAdProcessListener = null;
    }

    public void destroy() {
        if (mBaseNativeAd != null) {
            unregisterView();
            // A cached ad stays with the cache: this instance only stops observing it, and the
            // cache drops it only once it is no longer valid.
            if (AdCacheManager.getInstance().containsInCache(mBaseNativeAd)) {
                AdCacheManager.getInstance().unregisterAdCacheObserver(mBaseNativeAd, this);
                if (!mBaseNativeAd.isValid()) {
                    AdCacheManager.getInstance().clearCacheAd(mBaseNativeAd);
                }
            } else {
                // An ad the cache does not hold is owned here and released.
                mBaseNativeAd.release();
            }

        }
        clearAdStuffReference();
    }

    /**
     * 准备广告引擎队列
     */
    private void prepareAdEngines() {
        // Builds the engine queue from the placement's sources, rereading local config once if
        // none are found. It sets mAdSourceLoaded only when sources exist.
        long startTimeMills = System.currentTimeMillis();
        AdPlacementConfig adPlacementConfig = LeoAdPlatform.getInstance().adPlacementConfig;
        List<AdSourceConfig> adSources = adPlacementConfig.getAdSources(mAdPosition);
        if(adSources == null || adSources.size() <= 0) {
            Debug.d("AD_LOG_PL", "读取之前的广告源");
            AdConfigLoader.getInstance(LeoAdPlatform.getContext()).loadLocalConfig();

            // 重新读取
            adPlacementConfig = LeoAdPlatform.getInstance().adPlacementConfig;
            adSources = adPlacementConfig.getAdSources(mAdPosition);
        }
        if (adSources != null && !adSources.isEmpty()) {
            mEngines.clear();
            String type = adPlacementConfig.getAdType(mAdPosition);
            mNeedUseCacheAd = adPlacementConfig.isCacheAdEnabled(mAdPosition);

            // Counts non-backup sources at their no-fill limit; they are still queued, and
            // getNextEngine skips them later.
            int noFillSourceCount = 0;
            // Holds only the last priority-0 source; it is kept out of the sorted queue and never
            // optimized.
            OptimizedAdEngine backupEngine = null;

            for (AdSourceConfig adSource : adSources) {
                // 平台内部广告源过滤逻辑处理
                if (adSource.priority != 0. && NoFillTracker.isNoFillLimitReached(mAdPosition, adSource.sourceName)) {
                    Debug.d("AD_LOG_PL", "ad need skip once cause by no fill continually, ad position="
                            + mAdPosition + ", ad source=" + adSource.sourceName);
                    noFillSourceCount++;
                }

                BaseEngine baseAdEngine = EngineFactory.createEngine(adSource.sourceName);

                if (baseAdEngine != null) {
                    baseAdEngine.maxWait = adSource.maxWait;
                    baseAdEngine.placementId = adSource.placementId;
                    if (adSource.priority == 0.) {
                        backupEngine = new OptimizedAdEngine(baseAdEngine, type, adSource.priority);
                        backupEngine.setOptimizeEnabled(false);
                        continue;
                    }

                    OptimizedAdEngine adEngine = new OptimizedAdEngine(baseAdEngine, type, adSource.priority);
                    mEngines.add(adEngine);
                }
            }

            if(!mEngines.isEmpty()) {
                // Order comes from AdOptimizeComparator; the backup is added after sorting, so it
                // always ends up last.
                Collections.sort(mEngines, new AdOptimizeComparator());
                if(LeoAdPlatform.isDebugMode()) {
                    Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "ad request optimized result:\n" + Arrays.toString(mEngines.toArray()));
                }
            }

            // Example: a facebook source at priority 1 that is at its limit, plus a priority-0
            // backup, gives count 1 and queue size 1, so the backup is queued after it. With only
            // a backup source, 0 equals 0 and the backup alone is queued.
            if (noFillSourceCount == mEngines.size() && backupEngine != null) {
                Debug.d("AD_LOG_PL", "ad empty by no fill source filter, use backup engine for request");
                mEngines.add(backupEngine);
            }

            mAdSourceLoaded = true;
        } else {
            Debug.d("AD_LOG_PL", "广告位 slot :" + mAdPosition + "广告源为空");
        }
        Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "prepare ad engines cost time:"
                + (System.currentTimeMillis() - startTimeMills) + " ms, engines size:"
                + mEngines.size());
    }

    @Override
    public void onAdCacheInvalid() {
        // Invoked by the cache this instance registered with; references are dropped without
        // release because the cache holds the ad.
        clearAdStuffReference();
    }

    public boolean isFromCache() {
        return mIsFromCache;
    }

}
