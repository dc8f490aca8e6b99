/*
 * Pairs an ad source and request type with a fixed priority so that AdOptimizeComparator can order
 * them. The request count is stored in the library's SharedPreferences, so it survives restarts
 * and is shared by every model with the same type and source.
 */
package com.leo.platformlib.business.request.optimize;

import com.leo.platformlib.preference.SPHelper;

/**
 * An ad source of a request type with its priority and the number of requests made to it, kept in
 * preferences.
 */
public class AdOptimizeModel {
    private final String mType;
    private final String mAdSource;
    private final double mPriority;
    /**
     * On by default; the comparator uses request counts only when both models have this on.
     */
    private boolean mOptimizeEnabled = true;

    public AdOptimizeModel(String type, String adSource, double priority) {
        mType = type;
        mAdSource = adSource;
        mPriority = priority;
    }

    public String getAdSource() {
        return mAdSource;
    }

    double getPriority() {
        return mPriority;
    }

    boolean isOptimizeEnabled() {
        return mOptimizeEnabled;
    }

    public void setOptimizeEnabled(boolean optimizeEnabled) {
        mOptimizeEnabled = optimizeEnabled;
    }

    private String requestCountKey() {
        // Example: type "native" and source "facebook" give the key
        // ad_request_count_native_facebook.
        return "ad_request_count_" + mType + "_" + mAdSource;
    }

    int getRequestCount() {
        return SPHelper.getInt(requestCountKey(), 0);
    }

    public void recordRequest() {
        // Reads the stored count and saves count + 1, so the first call stores 1.
        SPHelper.save(requestCountKey(), getRequestCount() + 1);
    }

    @Override
    public String toString() {
        return "AdOptimizeModel{type=" + mType + ", priority=" + mPriority + ", optimize=" + mOptimizeEnabled
                + ", requests=" + getRequestCount() + "}";
    }
}
