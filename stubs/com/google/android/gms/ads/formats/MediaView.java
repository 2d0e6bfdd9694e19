// Stand-in for the ad SDK's MediaView: no registry here serves it under this name, and an ad
// service is not rebuilt.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty media slot, inflated from ad_unified.xml. */
public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
