package com.leo.wifi.hotspot;

/**
 * The hotspot's name (its SSID) and the path of its saved photo, or null.
 */
public class HotspotInfo {
    public String name;
    public String photo;
}
