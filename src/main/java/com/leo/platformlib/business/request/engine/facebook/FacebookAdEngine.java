/*
 * Engine for the "facebook" source. Each loadAd builds a new FacebookNativeAd with the placementId
 * that Ad.load assigned, attaches the listener and starts the request. The ad is returned before
 * it has filled.
 */
package com.leo.platformlib.business.request.engine.facebook;

import android.content.Context;

import com.leo.platformlib.business.request.engine.AdEngineListener;
import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.entity.AdTypeObject;

/**
 * Loads Facebook Audience Network native ads for its placement id.
 */
public class FacebookAdEngine extends BaseEngine {

    public FacebookAdEngine() {
        engineKey = "facebook";
    }

    @Override
    public BaseNativeAd loadAd(Context context, String slot, AdTypeObject requestType, AdEngineListener listener) {
        FacebookNativeAd ad = new FacebookNativeAd(context, placementId, slot);
        // Set before load() so that the fill or error callback has a listener to reach.
        ad.setEngineListener(listener);
        ad.load();
        return ad;
    }
}
