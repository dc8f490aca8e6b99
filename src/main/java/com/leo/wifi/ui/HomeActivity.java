/*
 * Builds the home screen as a sliding menu with the menu view behind the home layout, and hands
 * the layout's three home views to a controller. Every lifecycle callback after creation is
 * forwarded to that controller.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.leo.wifi.ui.home.HomeView;
import com.leo.wifi.ui.home.HomeViewController;
import com.leo.wifi.ui.home.MoreMenuView;
import com.lltk.wifimanager.R;

/**
 * The home screen: one of its home views, chosen by the controller, with the side menu behind it.
 */
public class HomeActivity extends BaseActivity {
    private HomeViewController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = View.inflate(this, R.layout.activity_home, null);
        MoreMenuView menu = (MoreMenuView) View.inflate(this, R.layout.view_more_menu, null);
        final SlidingMenu slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(menu);
        slidingMenu.setContent(content);
        // The sliding menu becomes the content before any findViewById, because the home layout's
        // views can only be found once they are in the window.
        setContentView(slidingMenu);
        menu.setSlidingMenu(slidingMenu);
        // The menu button opens or closes the side menu.
        findViewById(R.id.home_menu_button).setOnClickListener(v -> slidingMenu.toggle());
        mController = new HomeViewController(this, (HomeView) findViewById(R.id.home_default_view),
                (HomeView) findViewById(R.id.home_hotspot_view), (HomeView) findViewById(R.id.home_wifi_view));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    protected void onPause() {
        // Going down, the controller runs before super; coming up, after it, so it works only
        // while the activity is active.
        mController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mController.onDestroy();
        super.onDestroy();
    }
}
