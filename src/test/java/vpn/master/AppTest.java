package vpn.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.time.Duration;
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
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

/** Starts the app as Android does, against a backend on the API setting's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    HttpServer backend;
    MockWebServer mock;

    @Before
    public void resetTunnel() {
        app = RuntimeEnvironment.getApplication();
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    @After
    public void stopServers() throws Exception {
        if (backend != null) backend.stop(0);
        if (mock != null) mock.shutdown();
    }

    int apiPort() {
        return Uri.parse(app.getString(R.string.api_base_url)).getPort();
    }

    void startBackend() throws Exception {
        backend = BackendServer.start(apiPort());
    }

    /** Serves these answers, in order, in place of the backend. */
    void startMock(MockResponse... responses) throws Exception {
        mock = new MockWebServer();
        for (MockResponse r : responses) mock.enqueue(r);
        mock.start(apiPort());
    }

    static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /** Runs the main looper, and its clock, until the condition holds or 5 s have passed. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The manifest's launcher activity, started with these extras. */
    @SuppressWarnings("unchecked")
    ActivityController<ServerListActivity> launch(Intent extras) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) intent.putExtras(extras);
        Class<ServerListActivity> launcher = (Class<ServerListActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent);
    }

    /** Launches the list and waits for its rows. */
    ServerListActivity listed(Intent extras) throws Exception {
        ServerListActivity list = launch(extras).setup().get();
        await(() -> !list.servers.isEmpty());
        return list;
    }

    ListView rows(ServerListActivity list) {
        return list.findViewById(R.id.servers_list);
    }
}
