package com.leo.platformlib.business.request;

/**
 * One ad's content. The cache points mIconUrl and mPreviewUrl at its downloaded files by reflection.
 */
public class Campaign {
    private String mAppName;
    private String mIconUrl;
    private String mPreviewUrl;
    private boolean mIsFromGlobalCache;

    public Campaign(String appName, String iconUrl, String previewUrl) {
        mAppName = appName;
        mIconUrl = iconUrl;
        mPreviewUrl = previewUrl;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mPreviewUrl;
    }

    public void setIsFromGlobalCache(boolean isFromGlobalCache) {
        mIsFromGlobalCache = isFromGlobalCache;
    }
}
