package com.leo.platformlib.business.request.engine;

/**
 * Keeps the ad it was built with; run does nothing when executed.
 */
class AdTimeoutTask implements Runnable {

    final Ad ad;

    AdTimeoutTask(Ad ad) {
        this.ad = ad;
    }

    @Override
    public void run() {}
}
