/*
 * Watches power, battery and screen broadcasts while enabled and drives the charging lock screen.
 * Each battery change is kept as the latest ChargeState. While a locker is set and power is
 * plugged in, the change is passed to it with the time to full. Connecting power, or the screen
 * turning off or on while the last state says plugged in, starts the locker activity. It doesn't
 * start when a locker is already set or no state has arrived yet.
 */
package com.leo.wifi.ui.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.leo.wifi.toolbox.ubc.UbcReporter;

/**
 * While enabled, opens the charging lock screen when power is connected and when the screen goes off
 * or comes on while charging, and passes battery changes to the locker that is shown.
 */
public class BatteryManager extends BroadcastReceiver {
    private static BatteryManager sInstance;

    private final Context mContext;
    private boolean mEnabled;
    private ChargeState mState;
    private BatteryLockerActivity mLocker;

    private BatteryManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BatteryManager getInstance(Context context) {
        // A different application context replaces the shared instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BatteryManager(context);
        }
        return sInstance;
    }

    public void enable() {
        // A second enable is ignored, so the receiver is never registered twice; disable likewise
        // unregisters only when enabled.
        if (mEnabled) {
            return;
        }
        mEnabled = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(this, filter);
    }

    public void disable() {
        if (mEnabled) {
            mEnabled = false;
            mContext.unregisterReceiver(this);
        }
    }

    public void setLockerActivity(BatteryLockerActivity locker) {
        mLocker = locker;
    }

    /**
     * Forgets the locker once it is finishing.
     */
    public void clearLockerActivity() {
        // A locker that is still running stays set, which keeps showLocker from opening another.
        if (mLocker != null && mLocker.isFinishing()) {
            mLocker = null;
        }
    }

    public void onLockerUnlocked() {
        UbcReporter.reportLockerUnlocked();
    }

    /**
     * Minutes to full: 1.2 per percent on AC, 2.4 on USB, 3 on wireless.
     */
    static int remainMinutes(ChargeState state) {
        // A full battery needs no time, whatever the plug type.
        if (state.full) {
            return 0;
        }
        float perPercent = state.plugType == android.os.BatteryManager.BATTERY_PLUGGED_AC ? 1.2f
                : state.plugType == android.os.BatteryManager.BATTERY_PLUGGED_USB ? 2.4f : 3f;
        // Example: level 40 on USB gives 60 percent times 2.4, rounded to 144 minutes; any plug
        // type other than AC or USB uses 3.
        return Math.round((100 - state.level) * perPercent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            ChargeState state = new ChargeState();
            int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
            // The level becomes a percentage of the scale, which defaults to 100 and falls back to
            // 100 when not positive: level 45 of scale 50 gives 90.
            state.level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
            state.plugType = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
            state.full = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, 0)
                    == android.os.BatteryManager.BATTERY_STATUS_FULL;
            mState = state;
            // Updates reach the locker only while plugged in; the array gives the remaining time
            // as hours and minutes, so 144 gives {2, 24}.
            if (mLocker != null && state.plugType != 0) {
                int remain = remainMinutes(state);
                mLocker.onStateChange(state.getChargeType(), state, remain, new int[]{remain / 60, remain % 60});
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)
                || ((Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action))
                && mState != null && mState.plugType != 0)) {
            showLocker();
        }
    }

    private void showLocker() {
        // Nothing starts before the first battery change has arrived, or while a locker is set.
        if (mLocker != null || mState == null) {
            return;
        }
        Intent intent = new Intent(mContext, BatteryLockerActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The locker gets the charge type as its ordinal, the minutes to full and the whole state
        // serialized.
        intent.putExtra("charge_type", mState.getChargeType().ordinal());
        intent.putExtra("remain_time", remainMinutes(mState));
        Bundle bundle = new Bundle();
        bundle.putSerializable("battery_bundle", mState);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
