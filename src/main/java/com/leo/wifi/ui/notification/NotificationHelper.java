package com.leo.wifi.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.leo.wifi.WMApplication;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.wificonsole.WifiConsoleUtils;
import com.lltk.wifimanager.R;

/**
 * The ongoing notification with the Wi-Fi toolbox: the current network, opening the home screen.
 */
public class NotificationHelper {
    private static final int TOOLBOX_ID = 1;
    private static final String CHANNEL = "toolbox";

    public static void showToolbox() {
        WMApplication app = WMApplication.getInstance();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, app.getString(R.string.notification_toolbox),
                NotificationManager.IMPORTANCE_LOW));
        String ssid = WifiConsoleUtils.getConnectedSsid();
        Notification notification = new Notification.Builder(app, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(app.getString(R.string.notification_toolbox))
                .setContentText(ssid.isEmpty() ? app.getString(R.string.home_wifi_header_not_connected) : ssid)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(app, HomeActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(TOOLBOX_ID, notification);
    }

    public static void hideToolbox() {
        WMApplication.getInstance().getSystemService(NotificationManager.class).cancel(TOOLBOX_ID);
    }
}
