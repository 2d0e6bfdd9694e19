// Stand-in for the ad SDK's VideoController: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads;

/** Video of a native ad; the stand-in ads have none. */
public class VideoController {
    public boolean hasVideoContent() { return false; }
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

    /** Video events; no-ops to override. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {}
    }
}
