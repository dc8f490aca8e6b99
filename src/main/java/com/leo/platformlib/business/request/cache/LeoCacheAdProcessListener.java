package com.leo.platformlib.business.request.cache;

/**
 * Hears the fill, impression and click of ads served from the cache.
 */
public interface LeoCacheAdProcessListener {
    void onCacheAdFilled(String adSource, String slotName);

    void onCacheAdImpl(String adSource, String slotName);

    void onCacheAdClick(String adSource, String slotName);
}
