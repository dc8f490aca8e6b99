/*
 * Stand-in for the pull-to-refresh library (not served by any registry): the labels and images of the
 * pull header.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setRefreshEndLabel(CharSequence label);

    /**
     * The image while pulling and the one shown when the refresh ends; a null keeps the old one.
     */
    void setPullDrawable(Drawable pull, Drawable end);
}
