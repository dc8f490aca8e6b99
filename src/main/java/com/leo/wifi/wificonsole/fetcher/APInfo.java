/*
 * Holds one access point's scan data together with the password the user typed, and derives its
 * security level from the capabilities string. toJson and fromJson round-trip the record for the
 * preferences store. The changed flag travels with the record, so an edit that has not been sent
 * yet survives a reload.
 */
package com.leo.wifi.wificonsole.fetcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An access point's record: what the scan tells and the password the user typed.
 */
public class APInfo {
    public String ssid;
    public String bssid;
    public String password;
    public String capabilities;
    /**
     * 0 WPA/WPA2, 1 WEP, 2 open.
     */
    public int sec_level = 2;
    public boolean is_hotspot;
    public boolean sharedable;
    private boolean changed;

    /**
     * WEP is tested first, so a string that names both WEP and WPA gives level 1;
     * "[WPA2-PSK-CCMP][ESS]" gives 0, while "[ESS]" and null both give 2.
     */
    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
        if (capabilities == null) {
            sec_level = 2;
        } else if (capabilities.contains("WEP")) {
            sec_level = 1;
        } else if (capabilities.contains("WPA") || capabilities.contains("PSK") || capabilities.contains("EAP")
                || capabilities.contains("SAE")) {
            sec_level = 0;
        } else {
            sec_level = 2;
        }
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * sec_level is not written; fromJson recomputes it from capabilities through setCapabilities.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("ssid", ssid).put("bssid", bssid).put("password", password)
                .put("capabilities", capabilities).put("is_hotspot", is_hotspot).put("sharedable", sharedable)
                .put("changed", changed);
    }

    static APInfo fromJson(JSONObject json) {
        APInfo info = new APInfo();
        info.ssid = json.optString("ssid");
        // The two-argument optString keeps a missing bssid or password null, while ssid uses the
        // one-argument form and becomes an empty string when absent.
        info.bssid = json.optString("bssid", null);
        info.password = json.optString("password", null);
        info.setCapabilities(json.optString("capabilities", null));
        info.is_hotspot = json.optBoolean("is_hotspot");
        info.sharedable = json.optBoolean("sharedable");
        // Set on the field directly, so the stored flag comes back exactly as it was saved.
        info.changed = json.optBoolean("changed");
        return info;
    }
}
