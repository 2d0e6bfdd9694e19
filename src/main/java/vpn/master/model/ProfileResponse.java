/*
 * Mirrors the backend's JSON envelope, such as {"success":true,"data":{"profiles":[...]}} for the
 * list call, or data.profile for a single server; any field absent from the answer stays null.
 */
package vpn.master.model;

import java.util.List;

/**
 * The backend's answer: a success flag and the server list or one server.
 */
public class ProfileResponse {
    private boolean success;
    private Data data;

    public boolean isSuccess() { return success; }

    public Data getData() { return data; }

    /** The payload: profiles for the list call, profile for the single-server call. */
    public static class Data {
        private List<ProfileData> profiles;
        private ProfileData profile;

        public List<ProfileData> getProfiles() { return profiles; }

        public ProfileData getProfile() { return profile; }
    }
}
