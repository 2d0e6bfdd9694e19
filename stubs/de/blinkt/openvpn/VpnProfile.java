// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn;

import android.content.Context;
import java.util.HashSet;

/** A VPN profile: name, credentials, bypassing packages and the remote server. */
public class VpnProfile {
    public String mName, mProfileCreator, mUsername, mPassword;
    /** Packages that bypass the tunnel. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public String remoteHost;
    public int remotePort = 1194;
    public boolean udp = true;
    /** Whether the server asks for a username and password. */
    public boolean authUserPass;

    /** Returns R.string.no_error_found when the profile can connect, else what is missing. */
    public int checkProfile(Context context) {
        // The library checks much more; here only a missing remote host fails.
        return remoteHost == null ? R.string.no_remote_defined : R.string.no_error_found;
    }
}
