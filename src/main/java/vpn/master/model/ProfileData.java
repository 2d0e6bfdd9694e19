/*
 * Holds one server as Gson fills it from the backend's JSON, matching by field name. Gson skips
 * the two transient fields, so ad and percentage are set only by app code; ad turns an entry into
 * an ad placeholder row.
 */
package vpn.master.model;

/**
 * One VPN server as the backend sends it; ad and percentage are local to the list screen.
 */
public class ProfileData {
    private int id;
    private String ip;
    private String username;
    private String password;
    private double distance;
    private int users;
    private int capacity;
    private String config;
    /**
     * The connect tests show that type 0 servers get AppHelper.getBypassPackages() added to the
     * profile's allowed apps, while other types do not.
     */
    private int vpnType;
    private transient boolean ad;
    private transient float percentage;

    public int getId() { return id; }

    public String getIp() { return ip; }

    public String getUsername() { return username; }

    public String getPassword() { return password; }

    public double getDistance() { return distance; }

    public int getUsers() { return users; }

    public int getCapacity() { return capacity; }

    /** The server's OpenVPN client config; only in the single-server answer. */
    public String getConfig() { return config; }

    public int getVpnType() { return vpnType; }

    /** True for an ad placeholder row. */
    public boolean isAd() { return ad; }

    public void setAd(boolean ad) { this.ad = ad; }

    /** The load that smart connect computed. */
    public float getPercentage() { return percentage; }

    public void setPercentage(float percentage) { this.percentage = percentage; }
}
