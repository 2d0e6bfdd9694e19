// Stand-in for the ad SDK's UnifiedNativeAdView: no registry here serves it under this name, and
// an ad service is not rebuilt.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The root of ad_unified.xml; keeps the views and the ad it is given. */
public class UnifiedNativeAdView extends FrameLayout {
    private MediaView media;
    private View headline, body, action, icon, price, stars, store, advertiser;
    private UnifiedNativeAd ad;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView v) { media = v; }
    public MediaView getMediaView() { return media; }
    public void setHeadlineView(View v) { headline = v; }
    public View getHeadlineView() { return headline; }
    public void setBodyView(View v) { body = v; }
    public View getBodyView() { return body; }
    public void setCallToActionView(View v) { action = v; }
    public View getCallToActionView() { return action; }
    public void setIconView(View v) { icon = v; }
    public View getIconView() { return icon; }
    public void setPriceView(View v) { price = v; }
    public View getPriceView() { return price; }
    public void setStarRatingView(View v) { stars = v; }
    public View getStarRatingView() { return stars; }
    public void setStoreView(View v) { store = v; }
    public View getStoreView() { return store; }
    public void setAdvertiserView(View v) { advertiser = v; }
    public View getAdvertiserView() { return advertiser; }
    /**
     * The SDK's setNativeAd also registers the ad with the asset views for clicks and impressions.
     * Here it only stores the reference.
     */
    public void setNativeAd(UnifiedNativeAd a) { ad = a; }
    public UnifiedNativeAd getNativeAd() { return ad; }
}
