package com.leo.wifi.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.leo.wifi.WMApplication;

import java.util.Locale;

/**
 * Helpers of the lock screen.
 */
public class SaverUtils {
    private static final String[] SAVER_MARKS = {"lockscreen", "locker", "screenlock", "screensaver", "daydream"};

    /**
     * True when the keyguard is secure (it must stay), else the default.
     */
    public static boolean keepKeyguard(Context context, boolean defValue) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.isKeyguardSecure() || defValue;
    }

    /**
     * Another app's package whose name marks it as a lock screen or screen saver.
     */
    public static boolean isOtherScreenSaver(String packageName) {
        if (packageName == null || packageName.equals(WMApplication.getInstance().getPackageName())) {
            return false;
        }
        String name = packageName.toLowerCase(Locale.US);
        for (String mark : SAVER_MARKS) {
            if (name.contains(mark)) {
                return true;
            }
        }
        return false;
    }
}
