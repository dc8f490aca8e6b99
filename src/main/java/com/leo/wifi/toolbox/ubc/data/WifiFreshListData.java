package com.leo.wifi.toolbox.ubc.data;

/**
 * The sizes of the two lists after a refresh.
 */
public class WifiFreshListData {
    public int wifiFreeCount;
    public int wifiHasHeaderCount;

    @Override
    public String toString() {
        return wifiFreeCount + "," + wifiHasHeaderCount;
    }
}
