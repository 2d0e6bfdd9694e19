/*
 * Builds a new Retrofit on each call from the api_base_url string, converting JSON with Gson and
 * running callbacks on the main looper.
 */
package vpn.master.network;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

/**
 * Builds the Retrofit for the backend.
 */
public class ApiClient {
    /**
     * A Retrofit on the api_base_url string with the Gson converter. Callbacks run on the main
     * thread, as Retrofit does by default on a device, so that they may touch the views.
     */
    public static Retrofit getClient(Context context, Application application) {
        // Retrofit requires the base url to end in a slash, and relative paths such as servers
        // resolve against it.
        return new Retrofit.Builder().baseUrl(context.getString(R.string.api_base_url))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
}
