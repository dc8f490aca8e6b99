/*
 * Holds the parsed placements in three collections keyed by position, all filled together by put.
 */
package com.leo.platformlib.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ad positions of the config: each one's type, cache switch and sources.
 */
public class AdPlacementConfig {
    private final Map<String, List<AdSourceConfig>> mSources = new HashMap<>();
    private final Map<String, String> mTypes = new HashMap<>();
    /**
     * Contains only the positions whose cache flag was true.
     */
    private final Set<String> mCachePositions = new HashSet<>();

    public void put(String position, String type, boolean cache, List<AdSourceConfig> sources) {
        // The list is stored as given; Ad.load copies it before sorting.
        mSources.put(position, sources);
        mTypes.put(position, type);
        // A later put with cache false does not remove a position that was added earlier with
        // cache true.
        if (cache) {
            mCachePositions.add(position);
        }
    }

    /**
     * Null for an unknown position.
     */
    public List<AdSourceConfig> getAdSources(String position) {
        return mSources.get(position);
    }

    public String getAdType(String position) {
        return mTypes.get(position);
    }

    public boolean isCacheAdEnabled(String position) {
        return mCachePositions.contains(position);
    }
}
