/*
 * Static helpers: store links built from the package name, with rateApp opening the same page; a
 * users-to-capacity percentage; and the fixed package list added to vpn type 0 tunnels.
 */
package vpn.master.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.util.Arrays;
import java.util.List;

/**
 * Store links, server load and the tunnel's bypass list.
 */
public class AppHelper {
    /** Opens this app's store page: the market link, or the web link where no store app answers. */
    public static void openPlayStore(Context context) {
        try {
            // startActivity throws ActivityNotFoundException when nothing handles market: links,
            // which sends control to the https fallback.
            view(context, "market://details?id=");
        } catch (ActivityNotFoundException e) {
            view(context, "https://play.google.com/store/apps/details?id=");
        }
    }

    private static void view(Context context, String prefix) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + context.getPackageName()));
        // The flag lets a non-activity context, such as the application, start the activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Rating happens on the store page. */
    public static void rateApp(Context context) {
        openPlayStore(context);
    }

    /** Users as a percentage of capacity. */
    public static float getLoadPercentage(int capacity, int users) {
        // The division is in float: 45 users of 100 give 45.0, capacity 0 gives Infinity, and 0
        // users of capacity 0 give NaN.
        return users * 100f / capacity;
    }

    /** Packages that bypass the tunnel on vpn type 0 servers. */
    public static List<String> getBypassPackages() {
        // Play services and the store app carry the app's ads and store links.
        return Arrays.asList("com.google.android.gms", "com.android.vending");
    }
}
