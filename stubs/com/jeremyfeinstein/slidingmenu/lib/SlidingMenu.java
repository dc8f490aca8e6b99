/*
 * Stand-in for the SlidingMenu library (not served by any registry): holds a content view and a menu
 * view behind it; toggling slides the content aside to show the menu, or back to hide it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * The menu, 80% of the screen wide, behind the content.
     */
    public void setMenu(View menu) {
        mMenu = menu;
        menu.setVisibility(INVISIBLE);
        addView(menu, 0, new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.8f), LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        mMenuShowing = !mMenuShowing;
        final boolean showing = mMenuShowing;
        float x = showing ? mMenu.getLayoutParams().width : 0;
        if (showing) {
            mMenu.setVisibility(VISIBLE);
        }
        Runnable end = () -> mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        if (animate) {
            mContent.animate().translationX(x).setDuration(250).withEndAction(end).start();
        } else {
            mContent.animate().cancel();
            mContent.setTranslationX(x);
            end.run();
        }
    }
}
