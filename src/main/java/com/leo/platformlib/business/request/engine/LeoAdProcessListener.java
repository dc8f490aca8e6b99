package com.leo.platformlib.business.request.engine;

/**
 * Hears each step of a load: an engine started, skipped or failed.
 */
public interface LeoAdProcessListener {
    void onLeoAdLoadProcessStart(String adSource);

    void onLeoAdLoadSkip(String adPosition, String adSource);

    void onLeoAdLoadProcessFailed(String adSource, String msg);
}
