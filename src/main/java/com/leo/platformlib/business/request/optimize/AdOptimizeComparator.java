package com.leo.platformlib.business.request.optimize;

import java.util.Comparator;

/**
 * Higher priority first; at equal priority, between two optimize-enabled models, the one with fewer
 * recorded requests first.
 */
public class AdOptimizeComparator implements Comparator<AdOptimizeModel> {
    @Override
    public int compare(AdOptimizeModel a, AdOptimizeModel b) {
        int byPriority = Double.compare(b.getPriority(), a.getPriority());
        if (byPriority != 0 || !a.isOptimizeEnabled() || !b.isOptimizeEnabled()) {
            return byPriority;
        }
        return Integer.compare(a.getRequestCount(), b.getRequestCount());
    }
}
