// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import android.app.Application;

/** The application the manifest names. */
public class ICSOpenVPNApplication extends Application {
    private static ICSOpenVPNApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ICSOpenVPNApplication getInstance() {
        return instance;
    }
}
