// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import android.content.Context;
import de.blinkt.openvpn.VpnProfile;

/** Keeps the profile to connect and remembers the last one used. */
public class ProfileManager {
    private static VpnProfile profile;

    /** Keeps the profile to connect. */
    public static void saveProfile(Context context, VpnProfile p) {
        // The profile is held only in memory; the library's saveProfile writes it to app storage.
        profile = p;
    }

    /** The kept profile, null when none or disconnected. */
    public static VpnProfile get() {
        return profile;
    }

    /** Saves the profile's name as the last one used. */
    public static void updateLRU(Context context, VpnProfile p) {
        context.getSharedPreferences("openvpn", Context.MODE_PRIVATE).edit().putString("lastProfile", p.mName).apply();
    }

    /** Marks the connected profile disconnected. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
        profile = null;
    }
}
