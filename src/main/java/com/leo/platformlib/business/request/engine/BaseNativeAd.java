/*
 * Base for an ad that an engine has loaded. Subclasses supply the campaigns and the loaded state,
 * and override the lifecycle and view-registration hooks, which do nothing by default. The first
 * impression is logged once per instance. Short log strings are built from engineKey and the first
 * campaign's app name.
 */
package com.leo.platformlib.business.request.engine;

import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.tools.Debug;

import java.util.List;
import java.util.Map;

/**
 * An ad returned by an engine. Its events go to the listener set last, which may be null.
 */
public abstract class BaseNativeAd {
    public String engineKey;
    protected AdEngineListener mEngineListener;
    /**
     * Kept per instance, so the same ad object never logs a second impression.
     */
    private boolean mImplRecorded;

    public abstract List<Campaign> getData();

    public abstract boolean isLoaded();

    /**
     * Subclasses may narrow validity; by default any loaded ad counts as valid.
     */
    public boolean isValid() {
        return isLoaded();
    }

    public void release() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setEngineListener(AdEngineListener listener) {
        mEngineListener = listener;
    }

    /**
     * Only the first impression is counted.
     */
    public void recordAdImplOnce() {
        if (!mImplRecorded) {
            mImplRecorded = true;
            Debug.d("AD_LOG_PL", "ad impression: " + getAdSimpleInfo());
        }
    }

    public void registerView(ViewGroup container, Campaign campaign) {
    }

    /**
     * Ad.registerView calls this three-argument form with a null target.
     */
    public void registerView(ViewGroup target, ViewGroup container, Campaign campaign) {
    }

    public void registerView(ViewGroup icon, ViewGroup target, ViewGroup container, Campaign campaign) {
    }

    public void registerView(ViewGroup container, Map<NativeAdViewComponent, View> viewMap,
                             List<NativeAdViewComponent> clickViews) {
    }

    public void unregisterView() {
    }

    public String getAdSimpleInfo() {
        List<Campaign> data = getData();
        // Example: engineKey "facebook" and first app "Foo" give "facebook, Foo"; with null or
        // empty data the result is "facebook, ".
        return engineKey + ", " + (data != null && !data.isEmpty() ? data.get(0).getAppName() : "");
    }

    public String getObjectAddress() {
        // Identity hash in hex, independent of any equals or hashCode override.
        return Integer.toHexString(System.identityHashCode(this));
    }
}
