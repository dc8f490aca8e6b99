package com.leo.platformlib.entity;

public class AdConfig {
    private final CacheConfig mCacheConfig;

    public AdConfig(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }

    /**
     * Null when the config has no cache section.
     */
    public CacheConfig getCacheConfig() {
        return mCacheConfig;
    }
}
