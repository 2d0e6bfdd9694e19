// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

/** Levels of the tunnel's state. */
public enum ConnectionStatus {
    /**
     * The library has more levels, such as LEVEL_START and LEVEL_NONETWORK.
     */
    LEVEL_CONNECTED, LEVEL_CONNECTING_SERVER_REPLIED, LEVEL_NOTCONNECTED, LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT
}
