// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import de.blinkt.openvpn.VpnProfile;

/** Starts the tunnel service. */
public class VPNLaunchHelper {
    /** Starts OpenVPNService for the profile, which ProfileManager keeps. */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        ProfileManager.saveProfile(context, profile);
        // Unlike the library, this intent carries no profile id.
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
