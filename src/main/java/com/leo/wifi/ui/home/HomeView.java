package com.leo.wifi.ui.home;

/**
 * A view of the home screen; the controller shows one of them and passes it the activity's lifecycle.
 */
public interface HomeView {
    void show(boolean animated, Object data);

    void hide(boolean animated, Object data);

    default void refresh(boolean animated, Object data) {
    }

    default void onSwitched(boolean animated, Object data) {
    }

    void setViewController(HomeViewController controller);

    default void onStart() {
    }

    void onResume();

    void onPause();

    default void onStop() {
    }
}
