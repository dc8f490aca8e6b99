package com.leo.wifi.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.leo.wifi.WMApplication;
import com.leo.wifi.ui.signalenhance.SignalEnhanceActivity;
import com.lltk.wifimanager.R;

import java.util.Locale;

/**
 * Helpers of the lock screen and the home-screen shortcut.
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

    /**
     * Asks the launcher to pin a shortcut to the signal enhancer; toast tells the user.
     */
    public static void addShortcut(boolean toast) {
        WMApplication app = WMApplication.getInstance();
        ShortcutInfo shortcut = new ShortcutInfo.Builder(app, "signal_enhance")
                .setShortLabel(app.getString(R.string.signal_enhance))
                .setIcon(Icon.createWithResource(app, R.mipmap.ic_launcher))
                .setIntent(new Intent(Intent.ACTION_MAIN).setClass(app, SignalEnhanceActivity.class))
                .build();
        if (app.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null) && toast) {
            ToastUtils.show(app.getString(R.string.toast_shortcut_added));
        }
    }
}
