/*
 * Declares static native getters for three ad unit ids; calling one before its native library is
 * loaded throws UnsatisfiedLinkError.
 */
package vpn.master.Native;

/**
 * The app's ad unit ids, hidden in libapp; the library returns null for each.
 */
public class App {
    public static native String getBannerUnit();

    public static native String getInterstitialUnit();

    public static native String getServerListBannerUnit();
}
