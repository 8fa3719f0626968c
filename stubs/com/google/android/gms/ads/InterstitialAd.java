/*
 * Stand-in for the ads service's interstitial (ad services are not rebuilt here): no ad is ever
 * loaded, so loadAd tells the listener that loading failed, isLoaded stays false and show does
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /**
     * The code the ads service gives when it has no ad to fill the request with.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
