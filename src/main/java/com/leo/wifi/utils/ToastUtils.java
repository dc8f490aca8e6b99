package com.leo.wifi.utils;

import android.widget.Toast;

import com.leo.wifi.WMApplication;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(WMApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccess(int res) {
        show(WMApplication.getInstance().getString(res));
    }

    public static void showInfo(int res) {
        show(WMApplication.getInstance().getString(res));
    }

    public static void showError(int res) {
        show(WMApplication.getInstance().getString(res));
    }
}
