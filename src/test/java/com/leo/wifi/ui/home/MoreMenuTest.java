package com.leo.wifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ui.AboutActivity;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.ui.signalenhance.SignalEnhanceActivity;
import com.leo.wifi.utils.PreferenceUtils;
import com.lltk.wifimanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    private final WMApplication app = WMApplication.getInstance();
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private SlidingMenu menu() {
        return (SlidingMenu) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private boolean batteryManagerEnabled() {
        return !shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)).isEmpty();
    }

    @Test
    public void homeBarButtonOpensAndClosesTheMenu() {
        click(R.id.home_menu_button);
        assertTrue(menu().isMenuShowing());
        assertEquals(View.VISIBLE, menu().getChildAt(0).getVisibility());
        click(R.id.home_menu_button);
        assertFalse(menu().isMenuShowing());
        assertEquals(View.INVISIBLE, menu().getChildAt(0).getVisibility());
    }

    @Test
    public void switchesToggleTheirFeaturesAndComeBackOnAtStart() {
        click(R.id.notification_toolbox_switcher);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        click(R.id.default_wifi_tool_switcher);
        assertTrue(PreferenceUtils.getBoolean(app, "default_wifi_tool", false));
        click(R.id.battery_locker_switcher);
        assertTrue(batteryManagerEnabled());
        click(R.id.add_desktop_float_window_switcher);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
        assertEquals("Floating window is on", ShadowToast.getTextOfLatestToast());
        ServiceController<FloatWindowService> window = Robolectric.buildService(FloatWindowService.class, service).create();
        ShadowWindowManagerImpl windows = Shadow.extract(window.get().getSystemService(WindowManager.class));
        TextView floating = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Not connected", floating.getText());

        app.getSystemService(NotificationManager.class).cancelAll();
        app.onCreate();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        click(R.id.notification_toolbox_switcher);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        click(R.id.battery_locker_switcher);
        assertFalse(batteryManagerEnabled());
        click(R.id.add_desktop_float_window_switcher);
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        window.destroy();
        assertFalse(windows.getViews().contains(floating));
    }

    @Test
    public void itemsOpenTheShortcutStorePagesScreensAndUpdateCheck() {
        click(R.id.add_signal_enhance_shortcut);
        assertEquals(SignalEnhanceActivity.class.getName(), app.getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());

        click(R.id.home_menu_button);
        click(R.id.rating);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(menu().isMenuShowing());
        click(R.id.facebook);
        assertEquals("https://www.facebook.com/", shadowOf(app).getNextStartedActivity().getDataString());
        click(R.id.check_update);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        menu().toggle(false);
        click(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu().isMenuShowing());
        menu().dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(menu().isMenuShowing());
    }

    @Test
    public void toggleDirectionComesFromTheStoredValueNotTheCheckbox() {
        PreferenceUtils.putBoolean(app, "wifi_statusbar_toolbox", true);
        CheckBox box = home.findViewById(R.id.notification_toolbox_switcher);
        assertFalse(box.isChecked());
        click(R.id.notification_toolbox_switcher);
        assertFalse(PreferenceUtils.getBoolean(app, "wifi_statusbar_toolbox", true));
    }
}
