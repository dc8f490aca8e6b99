/*
 * Wraps the platform WifiManager, looked up from the application instance, to turn Wi-Fi on, read
 * its state, add and enable a network, and read the connected SSID. buildConfig turns a security
 * level, password and SSID into a WifiConfiguration. addNetwork registers that configuration and
 * enables the network only when the platform returns a real id. normalizeSsid undoes the quoting
 * that buildConfig adds and the platform reports.
 */
package com.leo.wifi.wificonsole;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.leo.wifi.WMApplication;

public class WifiConsoleUtils {

    /**
     * Looked up on each call rather than kept, so every helper goes through the current
     * application instance.
     */
    static WifiManager getWifiManager() {
        return (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean openWifi() {
        return getWifiManager().setWifiEnabled(true);
    }

    public static int getWifiState() {
        return getWifiManager().getWifiState();
    }

    /**
     * security is a sec_level: 0 WPA/WPA2, 1 WEP, 2 open.
     */
    static WifiConfiguration buildConfig(String security, String password, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform takes a quoted SSID; normalizeSsid strips those quotes again when a name is
        // read back.
        config.SSID = "\"" + ssid + "\"";
        // Any value other than "0" or "1", null included, falls through to an open network with
        // key management NONE.
        if ("0".equals(security)) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if ("1".equals(security)) {
            // The WEP key goes into slot 0 and wepTxKeyIndex points at that same slot, with
            // shared-key authentication.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Adds the network and enables it; returns its id, or -1 when it could not be added.
     */
    public static int addNetwork(WifiManager wifiManager, String security, String password, String ssid) {
        int networkId = wifiManager.addNetwork(buildConfig(security, password, ssid));
        // -1 is the platform's failure value for addNetwork; enabling is then skipped and -1 goes
        // back to the caller unchanged.
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
        }
        return networkId;
    }

    /**
     * The connected network's SSID, or "".
     */
    public static String getConnectedSsid() {
        return normalizeSsid(getWifiManager().getConnectionInfo().getSSID());
    }

    /**
     * Drops the quotes; an unknown SSID is "".
     */
    public static String normalizeSsid(String ssid) {
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The length check stops a lone quote character, which both starts and ends with a quote,
        // from being cut; "\"Home\"" becomes "Home", while "\"" is returned as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
