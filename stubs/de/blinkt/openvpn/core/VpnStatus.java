// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tunnel's last state and byte counts, passed on to listeners. */
public class VpnStatus {
    private static final String TAG = "731my:vpnstatus";
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static String state = "NOPROCESS";
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public static void addByteCountListener(ByteCountListener l) {
        // Unlike the library, no current counts are sent to the listener when it is added.
        byteListeners.add(l);
    }

    public static void removeByteCountListener(ByteCountListener l) {
        byteListeners.remove(l);
    }

    public static void addStateListener(StateListener l) {
        // The library calls a new state listener at once with the last state and ignores a
        // duplicate add. Here the listener waits for the next update and can be added twice.
        stateListeners.add(l);
    }

    public static void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    /** Keeps the state and tells the state listeners, on the calling thread. */
    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        VpnStatus.state = state;
        VpnStatus.level = level;
        Log.i(TAG, state + " " + msg);
        for (StateListener l : stateListeners) l.updateState(state, msg, resId, level);
    }

    /** True while a connection is up or being made. */
    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED && level != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    /** The last state name, "NOPROCESS" before any. */
    public static String getLastState() {
        return state;
    }

    /** Reports the totals; listeners also get the differences since the last report. */
    public static void updateByteCount(long in, long out) {
        for (ByteCountListener l : byteListeners) l.updateByteCount(in, out, in - lastIn, out - lastOut);
        lastIn = in;
        lastOut = out;
    }

    public static void logError(int resId) {
        Log.e(TAG, "error 0x" + Integer.toHexString(resId));
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
