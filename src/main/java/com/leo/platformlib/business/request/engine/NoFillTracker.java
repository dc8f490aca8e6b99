/*
 * Keeps a persisted no-fill counter per ad source name, clamped to 0 through 5. The adPosition
 * argument is not part of the key, so every position shares one counter per source.
 */
package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.preference.SPHelper;
import com.leo.platformlib.tools.Debug;

public class NoFillTracker {

    /**
     * 每次no fill增加 no fill 次数
     */
    public static void increaseNoFillTimes(String adPosition, String adSourceName) {
        String noFillTimesKey = "ad_no_fill_times_" + adSourceName;
        int noFillTimes = SPHelper.getInt(noFillTimesKey, 0);
        // Example: 4 becomes 5 and reaches the limit; a further no-fill stays at 5.
        int newNoFillTimes = Math.min(noFillTimes + 1, 5);
        Debug.d("AD_LOG_PL", adSourceName + " ad no fill once, no fill times:" + newNoFillTimes);
        SPHelper.save(noFillTimesKey, newNoFillTimes);
    }

    public static void resetNoFillTimes(String adPosition, String adSourceName) {
        String noFillTimesKey = "ad_no_fill_times_" + adSourceName;
        SPHelper.save(noFillTimesKey, 0);
        Debug.d("AD_LOG_PL", adSourceName + " ad reset no fill times");
    }

    public static void decreaseNoFillTimes(String adPosition, String adSourceName) {
        String noFillTimesKey = "ad_no_fill_times_" + adSourceName;
        int noFillTimes = SPHelper.getInt(noFillTimesKey, 0);
        // Each skip lowers the counter by one, never below 0, so a source at 5 is tried again
        // after one skip.
        int newNoFillTimes = Math.max(noFillTimes - 1, 0);
        Debug.d("AD_LOG_PL", adSourceName + " ad record skip once, no fill times:" + newNoFillTimes);
        SPHelper.save(noFillTimesKey, newNoFillTimes);
    }

    public static boolean isNoFillLimitReached(String adPosition, String adSourceName) {
        // 仅支持facebook渠道
        boolean result = false;
        // Only "facebook" can reach the limit; any other name, including null, returns false.
        if("facebook".equals(adSourceName)) {
            String noFillTimesKey = "ad_no_fill_times_" + adSourceName;
            int noFillTimes = SPHelper.getInt(noFillTimesKey, 0);
            result = noFillTimes >= 5;
        }
        return result;
    }
}
