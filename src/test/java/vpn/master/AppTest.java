/*
 * Base for the Robolectric tests. Each test resets the static VPN state and may start a real
 * backend or a MockWebServer on the port that the app's api_base_url names. Screens are launched
 * through tracked controllers, and await or settle pumps the main looper while the app's calls
 * run. After each test, live screens are destroyed and servers stopped, so the next test starts
 * clean.
 */
package vpn.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import backend.BackendServer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

/** Starts the app as Android does, against a backend on the API setting's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    HttpServer backend;
    MockWebServer mock;
    /**
     * Holds every controller built through build, so teardown can destroy the screens left alive.
     */
    List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void resetTunnel() {
        app = RuntimeEnvironment.getApplication();
        // VpnStatus is static and outlives a test, so the last state is set back to not connected.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        // A null prepare result makes VpnService.prepare report that permission is already
        // granted.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopServersAndScreens() throws Exception {
        // Destroyed screens leave the tunnel's listeners, which are static.
        for (ActivityController<?> screen : screens) if (!screen.get().isDestroyed()) screen.destroy();
        if (backend != null) backend.stop(0);
        if (mock != null) mock.shutdown();
    }

    int apiPort() {
        // The port comes from the app's own setting, so the servers listen exactly where the app
        // calls.
        return Uri.parse(app.getString(R.string.api_base_url)).getPort();
    }

    void startBackend() throws Exception {
        backend = BackendServer.start(apiPort());
    }

    /** Serves these answers, in order, in place of the backend. */
    void startMock(MockResponse... responses) throws Exception {
        mock = new MockWebServer();
        for (MockResponse r : responses) mock.enqueue(r);
        // Answers are queued before start, and MockWebServer hands them out one per request in
        // that order.
        mock.start(apiPort());
    }

    static String servers(String... entries) {
        return "{\"success\":true,\"data\":{\"profiles\":[" + String.join(",", entries) + "]}}";
    }

    static String server(int id, double distance, int users) {
        return "{\"id\":" + id + ",\"ip\":\"10.0.0." + id + "\",\"distance\":" + distance + ",\"users\":" + users + ",\"capacity\":100}";
    }

    static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /** Runs the main looper, and its clock, until the condition holds or 5 s have passed. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 s; the loop ends without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Retrofit's callbacks are posted to the main looper, which Robolectric runs only when
            // told; idleFor also moves its clock, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A loaded interstitial that records in shown[0] that it was shown. */
    static InterstitialAd loadedInterstitial(Context context, boolean[] shown) {
        InterstitialAd ad = new InterstitialAd(context) {
            @Override
            public void show() {
                shown[0] = true;
            }
        };
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    /** Lets a call that should not happen have its time. */
    static void settle() throws InterruptedException {
        // Gives the network call real time, then lets the looper run what it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest's launcher activity, started with these extras. */
    @SuppressWarnings("unchecked")
    ActivityController<ServerListActivity> launch(Intent extras) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) intent.putExtras(extras);
        // The unchecked cast assumes the launcher activity is ServerListActivity.
        return build((Class<ServerListActivity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller;
    }

    /** Launches the list and waits for its rows. */
    ServerListActivity listed(Intent extras) throws Exception {
        ServerListActivity list = launch(extras).setup().get();
        // setup has run create, start and resume; the rows appear only after the server call
        // answers.
        await(() -> !list.servers.isEmpty());
        return list;
    }

    ListView rows(ServerListActivity list) {
        return list.findViewById(R.id.servers_list);
    }
}
