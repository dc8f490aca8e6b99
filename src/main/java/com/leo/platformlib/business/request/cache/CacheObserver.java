package com.leo.platformlib.business.request.cache;

/**
 * Notified when a cached ad becomes invalid.
 *
 */
public interface CacheObserver {
    /**
     * AdCacheManager calls this once per registration and then forgets the registration.
     */
    void onAdCacheInvalid();
}
