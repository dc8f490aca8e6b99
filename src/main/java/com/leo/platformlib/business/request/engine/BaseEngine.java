package com.leo.platformlib.business.request.engine;

import android.content.Context;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.entity.AdTypeObject;

/**
 * An ad source. loadAd returns the ad that will report its fill to the listener.
 */
public abstract class BaseEngine {
    public String engineKey;
    public String placementId;
    public long maxWait;

    public boolean needActivityContext() {
        return false;
    }

    public BaseNativeAd loadAd(String slot, AdTypeObject requestType, AdEngineListener listener) {
        return loadAd(LeoAdPlatform.getContext(), slot, requestType, listener);
    }

    public abstract BaseNativeAd loadAd(Context context, String slot, AdTypeObject requestType,
                                        AdEngineListener listener);
}
