// Stand-in for Crashlytics crash reporting: no registry here serves it under this name;
// exceptions go to the log instead.
package com.crashlytics.android;

import android.util.Log;

/** Logs exceptions instead of reporting them. */
public class Crashlytics {
    public static void logException(Throwable t) {
        Log.e("731my:crash", "logged exception", t);
    }
}
