/*
 * Reports an engine's result for a slot: either its loaded native ads, or a failure with its key,
 * response count and options.
 */
package com.leo.platformlib.business.request.engine;

import java.util.LinkedList;

public interface AdEngineResultCallback {

    /**
     * Load result of ad engine
     */
    void onEngineLoaded(String slot, LinkedList<BaseNativeAd> nativeAds);

    void onEngineFailed(String slot, String engineKey, int responseCount, RequestOptions op);
}
