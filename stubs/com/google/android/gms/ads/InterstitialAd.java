// Stand-in for the ad SDK's InterstitialAd: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

/** Loaded once loadAd has run; show() only closes it. The ad unit id goes unused. */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {}
    /**
     * Unlike the SDK, loading succeeds at once and no listener callback fires.
     */
    public void loadAd(AdRequest request) { loaded = true; }
    public boolean isLoaded() { return loaded; }
    public void setAdListener(AdListener l) { listener = l; }

    /** Displays nothing and tells the listener onAdClosed(). */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
