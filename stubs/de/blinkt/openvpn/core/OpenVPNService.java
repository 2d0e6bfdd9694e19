// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;
import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;
import java.util.Locale;

/** The tunnel service: started for the kept profile, it reports connecting and then CONNECTED. */
public class OpenVPNService extends VpnService {
    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile p = ProfileManager.get();
        if (p == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String remote = p.remoteHost + ":" + p.remotePort;
        VpnStatus.updateStateString("CONNECTING", "connecting to " + remote, R.string.connecting,
                ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        // The library reaches CONNECTED only after the server handshake. Here it follows
        // CONNECTING at once, within this same call, and no tunnel is built.
        VpnStatus.updateStateString("CONNECTED", "connected to " + remote, 0, ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return "de.blinkt.openvpn.START_SERVICE".equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    /** Bytes as B, kB, MB, GB (base 1024); with speed, bits per second (base 1000). res is unused. */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String[] units = speed ? new String[]{"bit/s", "kbit/s", "Mbit/s", "Gbit/s"} : new String[]{"B", "kB", "MB", "GB"};
        int base = speed ? 1000 : 1024, i = 0;
        double v = speed ? bytes * 8.0 : bytes;
        for (; v >= base - 0.05 && i < 3; i++) v /= base;
        return i == 0 ? (long) v + " " + units[0] : String.format(Locale.US, "%.1f %s", v, units[i]);
    }
}
