package com.leo.wifi.ui.home;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.WifiConsole;
import com.leo.wifi.wificonsole.WifiConsoleUtils;

import java.util.List;

/**
 * Shows one home view: the hotspot view while the hotspot is on, the Wi-Fi view while Wi-Fi is
 * enabled, else the default view with the Wi-Fi state.
 */
public class HomeViewController implements ConnectionManager.ConnectionListener, HotspotManager.HotspotListener {

    public static class HomeViewState {
        /**
         * -1: unknown.
         */
        public int wifiState = -1;
    }

    private final Activity mActivity;
    private final HomeView[] mViews;
    private final HomeView mDefaultView;
    private final HomeView mHotspotView;
    private final HomeView mWifiView;
    private final HotspotManager mHotspotManager = WifiConsole.getInstance().getHotspotManager();
    private HomeView mShown;

    public HomeViewController(Activity activity, HomeView defaultView, HomeView hotspotView, HomeView wifiView) {
        mActivity = activity;
        mDefaultView = defaultView;
        mHotspotView = hotspotView;
        mWifiView = wifiView;
        mViews = new HomeView[]{defaultView, hotspotView, wifiView};
        for (HomeView view : mViews) {
            view.setViewController(this);
            view.hide(false, null);
        }
        ConnectionManager.getInstance().addListener(this);
        mHotspotManager.addListener(this);
        update(-1);
    }

    public Activity getActivity() {
        return mActivity;
    }

    HomeView getShownView() {
        return mShown;
    }

    private void update(int wifiState) {
        HomeViewState state = new HomeViewState();
        state.wifiState = wifiState;
        int current = wifiState < 0 ? WifiConsoleUtils.getWifiState() : wifiState;
        HomeView next = mHotspotManager.isHotspotEnabled() ? mHotspotView
                : current == WifiManager.WIFI_STATE_ENABLED ? mWifiView : mDefaultView;
        if (next == mShown) {
            next.refresh(false, state);
            return;
        }
        if (mShown != null) {
            mShown.hide(false, state);
        }
        mShown = next;
        next.show(false, state);
        next.onSwitched(false, state);
    }

    public void onStart() {
        mShown.onStart();
    }

    public void onResume() {
        mShown.onResume();
    }

    public void onPause() {
        mShown.onPause();
    }

    public void onStop() {
        mShown.onStop();
    }

    public void onDestroy() {
        ConnectionManager.getInstance().removeListener(this);
        mHotspotManager.removeListener(this);
    }

    @Override
    public void onWifiStateChanged(int state) {
        update(state);
    }

    @Override
    public void onStateChanged() {
        update(-1);
    }

    @Override
    public void onConnectionEvent(int event, WifiInfo wifiInfo) {
    }

    @Override
    public void onScanStateChanged(int state) {
    }

    @Override
    public void onClientsChanged(List<HotspotClientScanResult> clients) {
    }
}
