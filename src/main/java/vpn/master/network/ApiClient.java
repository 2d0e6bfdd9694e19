package vpn.master.network;

import android.app.Application;
import android.content.Context;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

/**
 * Builds the Retrofit for the backend.
 */
public class ApiClient {
    /** A Retrofit on the api_base_url string with the Gson converter. */
    public static Retrofit getClient(Context context, Application application) {
        return new Retrofit.Builder().baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
}
