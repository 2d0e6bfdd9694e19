// Stand-in for the ad SDK's UnifiedNativeAd: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/** A plain stand-in native ad: a headline and a call to action. */
public class UnifiedNativeAd {
    private final String headline, callToAction;

    public UnifiedNativeAd(String headline, String callToAction) {
        this.headline = headline;
        this.callToAction = callToAction;
    }

    public String getHeadline() { return headline; }
    public String getCallToAction() { return callToAction; }
    /**
     * The SDK's UnifiedNativeAd is abstract and filled in by the SDK. Here every optional asset is
     * always null.
     */
    public String getBody() { return null; }
    public Image getIcon() { return null; }
    public String getPrice() { return null; }
    public String getStore() { return null; }
    public String getAdvertiser() { return null; }
    public Double getStarRating() { return null; }
    public VideoController getVideoController() { return new VideoController(); }

    /** An ad image. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** Receives each loaded ad. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
