/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): a native ad. It fills
 * only for placement ids registered with the stand-in-only registerFill; any other id answers no fill.
 * Answers come on the main looper; a click on a registered view reports a click.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd {
    private static final Map<String, String[]> sFills = new HashMap<>();

    private final String mPlacementId;
    private final List<View> mViews = new ArrayList<>();
    private AdListener mListener;
    private String[] mContent;
    private boolean mDestroyed;

    /**
     * Stand-in only: loads of this placement fill with this title, icon url and cover url.
     */
    public static void registerFill(String placementId, String title, String iconUrl, String coverUrl) {
        sFills.put(placementId, new String[]{title, iconUrl, coverUrl});
    }

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed || mListener == null) {
                return;
            }
            mContent = sFills.get(mPlacementId);
            if (mContent != null) {
                mListener.onAdLoaded(this);
            } else {
                mListener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public String getAdTitle() {
        return mContent[0];
    }

    public String getAdIconUrl() {
        return mContent[1];
    }

    public String getAdCoverImageUrl() {
        return mContent[2];
    }

    public void registerViewForInteraction(View view) {
        mViews.add(view);
        view.setOnClickListener(v -> {
            if (!mDestroyed && mListener != null) {
                mListener.onAdClicked(this);
            }
        });
    }

    public void unregisterView() {
        for (View view : mViews) {
            view.setOnClickListener(null);
        }
        mViews.clear();
    }

    public void destroy() {
        unregisterView();
        mDestroyed = true;
    }
}
