/*
 * Maps an engine type name to a new engine instance. Only "facebook" yields one; null, empty or
 * any other name returns null, which prepareAdEngines skips.
 */
package com.leo.platformlib.business.request.engine;

import android.text.TextUtils;

import com.leo.platformlib.business.request.engine.facebook.FacebookAdEngine;

public class EngineFactory {

    public static BaseEngine createEngine(String engineType) {
        BaseEngine engine = null;
        if(!TextUtils.isEmpty(engineType)) {
            if(engineType.equals("facebook")) {
                engine = new FacebookAdEngine();
            }
        }
        return engine;
    }
}
