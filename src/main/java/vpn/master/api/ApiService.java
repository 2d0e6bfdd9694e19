package vpn.master.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import vpn.master.model.ProfileResponse;

/**
 * The backend API, relative to the api_base_url string.
 */
public interface ApiService {
    /** All servers, without their configs. */
    @GET("servers")
    Call<ProfileResponse> getServers();

    /** One server with its config. */
    @GET("servers/{id}")
    Call<ProfileResponse> getProfile(@Path("id") String serverId);
}
