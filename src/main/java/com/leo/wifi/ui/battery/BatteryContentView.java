/*
 * The charging lock screen's main page, showing the level, a progress bar and the time to full.
 * setBatteryState only stores the state, while updateBatteryState stores it and redraws. Drawing
 * waits until the views are bound and a state has been given.
 */
package com.leo.wifi.ui.battery;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.ui.guide.BaseLayoutFragment;
import com.lltk.wifimanager.R;

/**
 * The lock screen's page: the level, its progress bar, the time to full and the unlock hint.
 */
public class BatteryContentView extends BaseLayoutFragment {
    private TextView mLevel;
    private BatteryLockerProgressView mProgress;
    private TextView mRemain;
    private ChargeState.ChargeType mType;
    private ChargeState mState;
    private int mRemainMinutes;

    public static BatteryContentView newInstance() {
        BatteryContentView fragment = new BatteryContentView();
        Bundle args = new Bundle();
        // The layout is passed to BaseLayoutFragment through its RES_ID argument.
        args.putInt(RES_ID, R.layout.fragment_battery_content);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May come before the view exists: the state is kept and shown in updateUI.
     */
    public void setBatteryState(ChargeState.ChargeType type, ChargeState state, int remainMinutes) {
        mType = type;
        mState = state;
        mRemainMinutes = remainMinutes;
    }

    public void updateBatteryState(ChargeState.ChargeType type, ChargeState state, int remainMinutes) {
        setBatteryState(type, state, remainMinutes);
        updateUI();
    }

    @Override
    protected void initUI(View view) {
        mLevel = view.findViewById(R.id.battery_level);
        mProgress = view.findViewById(R.id.battery_progress);
        mRemain = view.findViewById(R.id.battery_remain);
    }

    @Override
    protected void updateUI() {
        // mLevel stays null until initUI runs, and mState until a state is set; either one missing
        // skips drawing, so a state set early waits for the next updateUI.
        if (mLevel == null || mState == null) {
            return;
        }
        mLevel.setText(getString(R.string.battery_level, mState.level));
        mProgress.setPercent(mState.level);
        // A full battery shows the full text; otherwise the minutes are split into hours and
        // minutes, so 130 gives 2 and 10.
        mRemain.setText(mType == ChargeState.ChargeType.SHOW_TYPE_FULL ? getString(R.string.battery_full)
                : getString(R.string.battery_remain, mRemainMinutes / 60, mRemainMinutes % 60));
    }
}
