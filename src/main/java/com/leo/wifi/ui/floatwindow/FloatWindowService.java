/*
 * While the service runs, a small overlay in the top-end corner shows the connected network's
 * name. The overlay is added when the service is created and removed when it is destroyed.
 */
package com.leo.wifi.ui.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.leo.wifi.wificonsole.WifiConsoleUtils;
import com.lltk.wifimanager.R;

/**
 * While it runs, a small window over other apps shows the current network.
 */
public class FloatWindowService extends Service {
    private TextView mWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        String ssid = WifiConsoleUtils.getConnectedSsid();
        mWindow = new TextView(this);
        // The text is set once here and is not refreshed while the service runs; an empty SSID
        // shows the not-connected text.
        mWindow.setText(ssid.isEmpty() ? getString(R.string.home_wifi_header_not_connected) : ssid);
        mWindow.setBackgroundResource(R.color.accent);
        mWindow.setTextColor(getColor(R.color.white));
        mWindow.setPadding(16, 8, 16, 8);
        // An application overlay needs the draw-over-other-apps permission; not focusable leaves
        // key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        getSystemService(WindowManager.class).addView(mWindow, params);
    }

    @Override
    public void onDestroy() {
        getSystemService(WindowManager.class).removeView(mWindow);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
