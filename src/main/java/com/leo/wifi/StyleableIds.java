package com.leo.wifi;

import com.lltk.wifimanager.R;

/**
 * Styleable attribute arrays read by index.
 */
public class StyleableIds {
    public static class SlideViewStyleable {
        /**
         * The slide view's text (index 0) and textSize (index 1).
         */
        public static final int[] SlideView = {R.attr.text, R.attr.textSize};
    }
}
