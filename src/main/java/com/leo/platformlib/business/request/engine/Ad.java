package com.leo.platformlib.business.request.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.entity.AdSourceConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads one ad for a slot, trying the configured engines in priority order; each engine has its
 * maxWait to answer.
 */
public class Ad {
    final String mSlot;
    LeoListener mLeoListener;
    BaseNativeAd mBaseNativeAd;
    BaseEngine mCurrentEngine;
    boolean isCompleted;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable timeOverRunnable = new AdTimeoutTask(this);
    final PreloadManager preloadManager = new PreloadManager();
    private final LinkedList<BaseEngine> mEngines = new LinkedList<>();

    public Ad(String slot) {
        mSlot = slot;
    }

    public void load(LeoListener listener) {
        mLeoListener = listener;
        isCompleted = false;
        mCurrentEngine = null;
        mEngines.clear();
        List<AdSourceConfig> sources = LeoAdPlatform.getInstance().adPlacementConfig.getAdSources(mSlot);
        if (sources != null) {
            List<AdSourceConfig> sorted = new ArrayList<>(sources);
            sorted.sort((a, b) -> Double.compare(b.priority, a.priority));
            for (AdSourceConfig source : sorted) {
                BaseEngine engine = EngineFactory.createEngine(source.sourceName);
                if (engine != null) {
                    engine.placementId = source.placementId;
                    engine.maxWait = source.maxWait;
                    mEngines.add(engine);
                }
            }
        }
        BaseEngine engine = getCurrentEngine();
        if (engine != null) {
            doLoad(engine);
        }
    }

    /**
     * The current engine, or the next one when none is current; null when all are used up.
     */
    BaseEngine getCurrentEngine() {
        if (mCurrentEngine == null) {
            mCurrentEngine = mEngines.poll();
        }
        return mCurrentEngine;
    }

    /**
     * Registers the root view for the loaded ad, as MNativeAd's one-root form does, so its clicks
     * reach the listener; nothing when no ad is loaded.
     */
    public void registerView(ViewGroup root) {
        if (mBaseNativeAd != null && mBaseNativeAd.isLoaded() && root != null) {
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.registerView(null, root, mBaseNativeAd.getData().get(0));
        }
    }

    void doLoad(BaseEngine engine) {
        handler.postDelayed(timeOverRunnable, engine.maxWait);
        mBaseNativeAd = engine.loadAd(mSlot, null, new AdEngineCallback(this));
    }
}
