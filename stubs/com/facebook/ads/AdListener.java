/*
 * Stand-in for the Facebook Audience Network SDK (not served by any registry): a native ad's events.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(NativeAd ad, AdError error);

    void onAdLoaded(NativeAd ad);

    void onAdClicked(NativeAd ad);
}
