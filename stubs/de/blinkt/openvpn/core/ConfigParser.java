// Stand-in for the VPN engine library: no registry serves it, and no device tunnel
// runs under Robolectric.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Reads an OpenVPN client config and builds a VpnProfile from it. */
public class ConfigParser {
    private final List<String[]> directives = new ArrayList<>();

    /** Thrown on a malformed config. */
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Reads one directive a line; an inline &lt;tag&gt; block is skipped to its end tag. */
    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (!line.matches("<\\w[^/]*>")) {
                directives.add(line.split("\\s+"));
                continue;
            }
            // The library keeps inline blocks such as <ca> in the profile; here their contents are
            // read past and dropped.
            String end = "</" + line.substring(1), l;
            do {
                if ((l = in.readLine()) == null) throw new ConfigParseError("unclosed " + line);
            } while (!l.trim().equals(end));
        }
    }

    /** Builds the profile from the first remote, proto, port and auth-user-pass. */
    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile p = new VpnProfile();
        String[] remote = null;
        // Only these four directives count, and only the first remote is used. The library maps
        // many more directives and keeps each remote.
        for (String[] d : directives) {
            switch (d[0]) {
                case "remote": if (remote == null) remote = d; break;
                case "proto": p.udp = !arg(d, 1).startsWith("tcp"); break;
                case "port": p.remotePort = port(arg(d, 1)); break;
                case "auth-user-pass": p.authUserPass = true; break;
            }
        }
        if (remote != null) {
            p.remoteHost = arg(remote, 1);
            if (remote.length > 2) p.remotePort = port(remote[2]);
            if (remote.length > 3) p.udp = !remote[3].startsWith("tcp");
        }
        return p;
    }

    private static String arg(String[] d, int i) throws ConfigParseError {
        if (d.length <= i) throw new ConfigParseError(d[0] + " needs an argument");
        return d[i];
    }

    private static int port(String s) throws ConfigParseError {
        int n = s.matches("\\d{1,5}") ? Integer.parseInt(s) : 0;
        if (n > 0 && n < 65536) return n;
        throw new ConfigParseError("bad port " + s);
    }
}
