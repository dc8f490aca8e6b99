/*
 * Named entry points for user-behaviour analytics, each forwarding one event name and value to
 * LeoAgent.onEvent through one private helper. Clicks and one-off occurrences send the value 1.
 * Each on/off toggle shares one event name and differs only in the value, and counted events send
 * their number.
 */
package com.leo.wifi.toolbox.ubc;

import com.leo.analytics.LeoAgent;
import com.leo.wifi.toolbox.ubc.data.WifiFreshListData;

/**
 * User behaviour events, each sent to the analytics SDK with its value.
 */
public class UbcReporter {
    /**
     * Every value is turned to text with String.valueOf, so 1 becomes "1" and an object is sent as
     * its toString.
     */
    private static void report(String event, Object value) {
        LeoAgent.onEvent(event, String.valueOf(value));
    }

    public static void reportAddWifiClick() { report("add_wifi_click", 1); }
    /**
     * The on and off methods of each setting report under the same event name, so whoever reads
     * the events must look at the value to tell them apart.
     */
    public static void reportBatteryLockerOff() { report("battery_locker", "off"); }
    public static void reportBatteryLockerOn() { report("battery_locker", "on"); }
    /**
     * Sends the network's security level as the value.
     */
    public static void reportConnectSuccess(int secLevel) { report("connect_success", secLevel); }
    public static void reportConnectWithInput() { report("connect_with_input", 1); }
    public static void reportDefaultWifiToolOff() { report("default_wifi_tool", "off"); }
    public static void reportDefaultWifiToolOn() { report("default_wifi_tool", "on"); }
    public static void reportDetailClick() { report("detail_click", 1); }
    public static void reportDigFound(int count) { report("dig_found", count); }
    public static void reportDigNotFound() { report("dig_not_found", 1); }
    public static void reportDiggerClick() { report("digger_click", 1); }
    public static void reportFloatWindowOff() { report("float_window", "off"); }
    public static void reportFloatWindowOn() { report("float_window", "on"); }
    /**
     * Sent as WifiFreshListData.toString, the two counts joined by a comma: 5 free networks and 2
     * with a header send "5,2".
     */
    public static void reportFreshList(WifiFreshListData data) { report("fresh_list", data); }
    public static void reportHeaderClick() { report("header_click", 1); }
    public static void reportHotspotClosed() { report("hotspot_closed", 1); }
    public static void reportListItemClick() { report("list_item_click", 1); }
    /**
     * The duration is sent as a whole number of seconds.
     */
    public static void reportLockerDuration(int seconds) { report("locker_duration", seconds); }
    public static void reportLockerShown() { report("locker_shown", 1); }
    public static void reportLockerUnlocked() { report("locker_unlocked", 1); }
    public static void reportNotificationToolboxOff() { report("notification_toolbox", "off"); }
    public static void reportNotificationToolboxOn() { report("notification_toolbox", "on"); }
    public static void reportPendingConnected() { report("pending_connected", 1); }
    public static void reportRefresh() { report("refresh", 1); }
    public static void reportSecurityCheckClick() { report("security_check_click", 1); }
    public static void reportSignalEnhanceClick() { report("signal_enhance_click", 1); }
    public static void reportSignalEnhanceShortcut() { report("signal_enhance_shortcut", 1); }
    public static void reportSpeedTestClick() { report("speed_test_click", 1); }
    public static void reportSplashShown() { report("splash_shown", 1); }
    public static void reportWifiOpening() { report("wifi_opening", 1); }
}
