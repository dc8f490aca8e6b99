package com.leo.platformlib.business.request.engine;

/**
 * Fails the current engine when its load has not completed within its maxWait.
 */
class AdTimeoutTask implements Runnable {

    final Ad ad;

    AdTimeoutTask(Ad ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (!ad.isCompleted && ad.mCurrentEngine != null) {
            new AdEngineCallback(ad).onAdLoadFailed(ad.mCurrentEngine.engineKey, "timeout");
        }
    }
}
