package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.HashUtils;
import com.leo.platformlib.tools.StorageUtils;

import java.io.File;

public class CacheFiles {

    /**
     * A "max_ad_cache" folder inside the disk cache path.
     */
    public static String getCacheDirectory() {
        String diskCachePath = StorageUtils.getDiskCachePath(LeoAdPlatform.getContext());
        return new File(diskCachePath, "max_ad_cache").getAbsolutePath();
    }

    /**
     * Combines the ad's toString hash with the url's String.hashCode. A negative hashCode, such as
     * -42, gives "<hash>_-42". Two urls with equal hashCodes share one file.
     */
    public static String buildCacheFileName(BaseNativeAd nativeAd,String imagePath){
        return HashUtils.hash(nativeAd.toString())+"_"+imagePath.hashCode();
    }

    public static void deleteCacheFiles(BaseNativeAd nativeAd) {
        if (nativeAd != null) {
            String coverPath = nativeAd.getData().get(0).getImageUrl();
            String iconPath = nativeAd.getData().get(0).getIconUrl();
            File coverFile = new File(coverPath.replace("file://", ""));
            File iconFile = new File(iconPath.replace("file://", ""));
            if (coverFile.exists()) {
                coverFile.delete();
                Debug.d("AD_LOG_PL", "delete cache cover image file:" + coverPath);
            }
            if (iconFile.exists()) {
                iconFile.delete();
                Debug.d("AD_LOG_PL", "delete cache icon image file:" + iconPath);
            }
        }
    }
}
