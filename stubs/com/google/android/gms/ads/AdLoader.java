// Stand-in for the ad SDK's AdLoader: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Hands stand-in native ads to its listener on the main thread. */
public class AdLoader {
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private boolean loading;

    public void loadAd(AdRequest request) { loadAds(request, 1); }
    public boolean isLoading() { return loading; }

    /** Hands over n ads; isLoading() turns false just before the last one. */
    public void loadAds(AdRequest request, int n) {
        loading = true;
        // No request ever fails here, and exactly n ads arrive in one posted task. The SDK may
        // deliver fewer ads or call onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 1; i <= n; i++) {
                if (i == n) loading = false;
                listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad " + i, "Open"));
            }
        });
    }

    /** The ad unit id (may be null), ad listener and options go unused. */
    public static class Builder {
        private final AdLoader loader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) {
            loader.listener = l;
            return this;
        }

        public Builder withAdListener(AdListener adListener) { return this; }
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }
        public AdLoader build() { return loader; }
    }
}
