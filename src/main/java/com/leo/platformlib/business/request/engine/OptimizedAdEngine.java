/*
 * Wraps one BaseEngine as an AdOptimizeModel built from the engine's key, the ad type and the
 * priority, so the queue can be ordered and each request recorded.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;

import com.leo.platformlib.business.request.optimize.AdOptimizeModel;
import com.leo.platformlib.entity.AdTypeObject;

/**
 * Ad optimized model.
 */

public class OptimizedAdEngine extends AdOptimizeModel {

    private BaseEngine engine;

    public OptimizedAdEngine(BaseEngine engine, String type, double priority) {
        super(type, engine.engineKey, priority);
        this.engine = engine;
    }

    public BaseNativeAd requestAd(Context context, String slot, AdTypeObject requestType,
                                  AdEngineListener listener) {
        // Recorded before the load, whatever its outcome.
        recordRequest();

        // The context overload runs only when the engine asks for a context and one is present;
        // otherwise the slot-only load runs.
        if(engine.needActivityContext() && context != null) {
            return engine.loadAd(context, slot, requestType, listener);
        } else {
            return engine.loadAd(slot, requestType, listener);
        }
    }

    @Override
    public String toString() {
        return "OptimizedAdEngine{" +
                "ad source=" + (engine != null ? engine.engineKey : "") +
                "} " + super.toString();
    }
}
