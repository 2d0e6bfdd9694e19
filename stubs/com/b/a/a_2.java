// Stand-in for the app's obfuscated preferences helper com.b.a.a_2: no registry here serves it
// under this name; backed by the app's default SharedPreferences.
package com.b.a;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

/** a(key, value) stores, b(key, default) reads. */
public class a_2 {
    private static SharedPreferences p() {
        return PreferenceManager.getDefaultSharedPreferences(ICSOpenVPNApplication.getInstance());
    }

    public static void a(String key, boolean value) { p().edit().putBoolean(key, value).commit(); }
    public static void a(String key, String value) { p().edit().putString(key, value).commit(); }
    public static void a(String key, long value) { p().edit().putLong(key, value).commit(); }
    public static boolean b(String key, boolean def) { return p().getBoolean(key, def); }
    public static String b(String key, String def) { return p().getString(key, def); }
    public static long b(String key, long def) { return p().getLong(key, def); }
}
