/*
 * Receives an ad position's load outcome (campaigns on finish, or a code and message on failure)
 * plus each click.
 */
package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.business.request.Campaign;

import java.util.List;

/**
 * The app's listener of an ad position.
 */
public interface LeoListener {
    void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String msg);

    void onLeoAdLoadFailed(int code, String msg);

    void onLeoAdClick(Campaign campaign, String adPosition);
}
