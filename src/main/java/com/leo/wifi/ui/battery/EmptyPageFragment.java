/*
 * A lock-screen page that has only its own layout, with nothing to bind or refresh.
 */
package com.leo.wifi.ui.battery;

import android.os.Bundle;
import android.view.View;

import com.leo.wifi.ui.guide.BaseLayoutFragment;
import com.lltk.wifimanager.R;

/**
 * The empty page of the lock screen; reaching it unlocks.
 */
public class EmptyPageFragment extends BaseLayoutFragment {
    public static EmptyPageFragment newInstance() {
        EmptyPageFragment fragment = new EmptyPageFragment();
        Bundle args = new Bundle();
        args.putInt(RES_ID, R.layout.fragment_battery_empty);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both hooks are empty because the page has no views to fill.
     */
    @Override
    protected void updateUI() {
    }

    @Override
    protected void initUI(View view) {
    }
}
