package com.leo.wifi.ui.battery;

import java.io.Serializable;

/**
 * The battery's level, plug type (BatteryManager.BATTERY_PLUGGED_*, 0 unplugged) and whether it is full.
 */
public class ChargeState implements Serializable {

    public enum ChargeType {
        /**
         * Charging.
         */
        SHOW_TYPE_IN,
        /**
         * Full.
         */
        SHOW_TYPE_FULL
    }

    public int level;
    public int plugType;
    public boolean full;

    public ChargeType getChargeType() {
        return full ? ChargeType.SHOW_TYPE_FULL : ChargeType.SHOW_TYPE_IN;
    }

    @Override
    public String toString() {
        return "ChargeState{level=" + level + ", plugType=" + plugType + ", full=" + full + "}";
    }
}
