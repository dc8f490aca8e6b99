package com.leo.platformlib.tools;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * The external cache folder, or the internal one when there is none.
     */
    public static String getDiskCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
