// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** What a bound OpenVPNService offers. */
public interface IOpenVPNServiceInternal extends IInterface {
    /** Stops the tunnel; replaceConnection tells if another connection follows. */
    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    /** An in-process binder implementing the interface. */
    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind the binder, null for null. */
        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            // Unlike an AIDL stub, a binder from another process gives null here, since no proxy
            // class exists.
            return obj == null ? null : (IOpenVPNServiceInternal) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
