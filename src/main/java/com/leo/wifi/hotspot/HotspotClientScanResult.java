package com.leo.wifi.hotspot;

/**
 * A device connected to the hotspot, from the ARP table.
 */
public class HotspotClientScanResult {
    public String ip;
    public String mac;

    @Override
    public String toString() {
        return ip + " " + mac;
    }
}
