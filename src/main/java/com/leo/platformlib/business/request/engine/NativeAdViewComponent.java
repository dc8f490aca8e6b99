package com.leo.platformlib.business.request.engine;

/**
 * The views of a native ad's layout.
 */
public enum NativeAdViewComponent {
    TITLE, ICON, COVER, CALL_TO_ACTION
}
