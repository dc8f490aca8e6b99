/*
 * Immutable pair of cache limits read from the config's cache section; both values are required
 * there.
 */
package com.leo.platformlib.entity;

public class CacheConfig {
    private final int mValidMinutes;
    private final int mValidFillTimes;

    public CacheConfig(int validMinutes, int validFillTimes) {
        mValidMinutes = validMinutes;
        mValidFillTimes = validFillTimes;
    }

    public int getValidMinutes() {
        return mValidMinutes;
    }

    public int getValidFillTimes() {
        return mValidFillTimes;
    }
}
