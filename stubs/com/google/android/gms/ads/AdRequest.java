// Stand-in for the ad SDK's AdRequest: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads;

/** An empty ad request. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
