// Stand-in for the ad SDK's NativeAdOptions: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads.formats;

/** Empty native ad options. */
public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
