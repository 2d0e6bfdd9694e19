// Stand-in for the ad SDK's AdListener: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads;

/** Ad events; no-ops to override. */
public class AdListener {
    /**
     * The SDK's AdListener also has onAdLoaded and onAdOpened, which are absent here.
     */
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdClosed() {}
}
