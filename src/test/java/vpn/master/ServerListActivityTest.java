/*
 * Exercises ServerListActivity against the bundled backend or queued mock answers. It covers
 * loading and sorting the list with ad rows, error toasts and retries, refresh, tapping a row,
 * smart connect with its load limit, and auto connect. It also covers the toolbar buttons, the
 * first-start tour, and row updates on VPN state changes and native ad loads. startedId reads
 * which server a screen was started for.
 */
package vpn.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.b.a.a_2;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

public class ServerListActivityTest extends AppTest {

    /** The id that the last started screen was given, or null when none was started. */
    Integer startedId() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call sees only the starts made since
        // the last one; a started screen without an id gives -1.
        return next == null ? null : next.getIntExtra("id", -1);
    }

    /** The README's start command: prints the rows that the list shows. */
    @Test
    public void listsServersFromBackendSortedWithAdRows() throws Exception {
        startBackend();
        ListView rows = rows(listed(null));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh; ad rows lack server_ip,
            // which is how they are recognised.
            View row = rows.getAdapter().getView(i, null, rows);
            TextView ip = row.findViewById(R.id.server_ip);
            shown.add(ip == null ? "[ad]" : ip.getText() + "  " + ((TextView) row.findViewById(R.id.server_load)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.server_distance)).getText());
        }
        shown.forEach(System.out::println);
        // Nine servers from the backend, plus one ad row at position 7.
        assertEquals(10, shown.size());
        // 1.9 km with 30 users comes before 1.5 km with 45: under 1 km apart is a tie.
        assertTrue(shown.get(1).startsWith("198.51.100.41 ") && shown.get(2).startsWith("203.0.113.22 "));
        assertEquals("[ad]", shown.get(7));
    }

    @Test
    public void sortsByDistanceThenUsersWithAnAdAfterEverySeventh() throws Exception {
        String[] many = new String[15];
        for (int i = 0; i < 15; i++) many[i] = server(i + 1, 15 - i, 0);
        // The first answer is held back 300 ms, so the spinner can be seen while the call is open.
        startMock(json(servers(server(1, 3, 5), server(2, 1, 9), server(3, 1.5, 2))).setHeadersDelay(300, TimeUnit.MILLISECONDS),
                json(servers(many)));
        ServerListActivity list = launch(null).setup().get();
        assertTrue("the spinner shows while loading", list.refreshLayout.isRefreshing());
        await(() -> !list.servers.isEmpty());
        assertFalse(list.refreshLayout.isRefreshing());
        // Servers 2 and 3 lie 0.5 apart, a tie, so 3 with 2 users comes before 2 with 9; server 1
        // at distance 3 is at least 1.5 from both, so it comes last.
        assertEquals(List.of(3, 2, 1), List.of(list.servers.get(0).getId(), list.servers.get(1).getId(), list.servers.get(2).getId()));
        list.refreshButton.performClick();
        // 15 servers plus ad rows at 7 and 15 make 17 entries.
        await(() -> list.servers.size() == 17);
        assertTrue(list.servers.get(7).isAd() && list.servers.get(15).isAd());
        // Distances run from 15 down to 1 as ids run from 1 to 15, and all loads are 0, so id 15
        // at distance 1 leads.
        assertEquals(15, list.servers.get(0).getId());
    }

    @Test
    public void httpErrorShowsTheMainServerToast() throws Exception {
        startMock(new MockResponse().setResponseCode(500));
        launch(null).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        // A 500 answer arrives as an HTTP error, not as a failed call.
        assertEquals(app.getString(R.string.we_face_an_issue_in_the_main_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCallRetriesWhileNetworkIsReportedElseToasts() throws Exception {
        // No server listens yet, so the first call fails. Robolectric reports a connected network
        // by default, so the list retries until startBackend lets a call through.
        ServerListActivity list = launch(null).setup().get();
        await(() -> list.refreshButton.isEnabled());
        startBackend();
        await(() -> !list.servers.isEmpty());
        assertEquals(10, list.servers.size());
        // Retrying while the network is up shows no toast.
        assertNull(ShadowToast.getLatestToast());

        backend.stop(0);
        backend = null;
        // With no active network reported, a failed call shows a toast instead of retrying.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(null).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshButtonAndPullToRefreshReload() throws Exception {
        startMock(json(servers(server(1, 1, 1))), json(servers(server(1, 1, 1), server(2, 2, 2))),
                json(servers(server(1, 1, 1), server(2, 2, 2), server(3, 3, 3))));
        ServerListActivity list = listed(null);
        list.refreshButton.performClick();
        await(() -> list.servers.size() == 2);
        // The test cannot drag, so the pull listener is read from SwipeRefreshLayout's private
        // mListener field.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list.refreshLayout, "mListener");
        pull.onRefresh();
        await(() -> list.servers.size() == 3);
        // Three loads mean three requests, one per queued answer.
        assertEquals(3, mock.getRequestCount());
    }

    @Test
    public void tappedServerOpensConnectScreenWithItsCredentials() throws Exception {
        startBackend();
        ServerListActivity list = listed(null);
        boolean[] shown = {false};
        // interstitialAd is private, so reflection puts in the recording ad.
        ReflectionHelpers.setField(list, "interstitialAd", loadedInterstitial(list, shown));
        shadowOf(rows(list)).performItemClick(1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("id", 0));
        assertEquals("198.51.100.41", next.getStringExtra("ip"));
        assertEquals("vpn6", next.getStringExtra("username"));
        assertEquals("pass6", next.getStringExtra("password"));
        // Without HAS_VPN_PERMISSION, the tap opens the connect screen without the interstitial;
        // once it is true, the interstitial shows.
        assertFalse(shown[0]);

        a_2.a("HAS_VPN_PERMISSION", true);
        shadowOf(rows(list)).performItemClick(1);
        assertTrue(shown[0]);
    }

    @Test
    public void smartConnectPicksTheNearestServerUnderTheLoadLimit() throws Exception {
        startBackend();
        ServerListActivity list = listed(null);
        list.smartConnectButton.performClick();
        assertEquals(Integer.valueOf(4), startedId());
    }

    @Test
    public void smartConnectRelaxesTheLimitByFivesUpTo95() throws Exception {
        startMock(json(servers(server(1, 1, 96), server(2, 9, 80), server(3, 5, 81))),
                json(servers(server(1, 2.2, 60), server(2, 2.7, 40))), json(servers(server(1, 1, 96))));
        ServerListActivity list = listed(null);
        list.smartConnectButton.performClick();
        // Server 3 at 81 is nearer than server 2 at 80, so picking 2 shows the limit stood at
        // exactly 80 when a server was found; 96 is above the 95 cap.
        assertEquals("a server exactly at the limit is kept", Integer.valueOf(2), startedId());
        list.refreshButton.performClick();
        await(() -> list.servers.size() == 2);
        list.smartConnectButton.performClick();
        // Distances 2.2 and 2.7 are 0.5 apart, a tie, so load 40 beats load 60.
        assertEquals("distances under 1 apart tie, and the lower load wins", Integer.valueOf(2), startedId());
        list.refreshButton.performClick();
        await(() -> list.servers.size() == 1);
        list.smartConnectButton.performClick();
        // The only server's load of 96 exceeds even 95, so no screen is started.
        assertNull(startedId());
    }

    @Test
    public void autoConnectRunsSmartConnectOnceTheListIsIn() throws Exception {
        startBackend();
        Intent extras = new Intent().putExtra("auto_connect", true);
        ActivityController<ServerListActivity> started = launch(extras).setup();
        ServerListActivity list = started.get();
        await(() -> !list.servers.isEmpty());
        // Auto connect fires when the list arrives and picks the same server 4 that smart connect
        // does.
        assertEquals(Integer.valueOf(4), startedId());
        started.pause().resume();
        // Resuming again starts nothing, so auto connect runs once per launch.
        assertNull(startedId());
    }

    @Test
    public void shareRateAndSpeedTestButtons() throws Exception {
        ServerListActivity list = launch(null).setup().get();
        list.shareButton.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        list.rateButton.performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        list.speedTestButton.performClick();
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartToursTheFiveButtonsOnce() throws Exception {
        launch(null).setup();
        // Each dialog is cancelled in turn and the looper run so the next one shows; the titles
        // give the order.
        for (String title : new String[]{"Rate Application", "Share Application", "Smart Connect", "Internet SpeedTest", "Refresh Servers"}) {
            assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a_2.b("took_the_tour", false));
        launch(null).setup();
        // The second launch adds no dialog, so the count stays at the first launch's five.
        assertEquals(5, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void stateChangesRefreshRowsAndAdsFillAdRows() throws Exception {
        startBackend();
        ServerListActivity list = listed(null);
        ListView rows = rows(list);
        int[] changes = {0};
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        a_2.a("last_connected", "198.51.100.41");
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        await(() -> changes[0] > 0);
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.server_in_use).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.server_in_use).getVisibility());
        await(() -> !list.nativeAds.isEmpty());
        // Position 7 is the first ad row, and 7 / 8 = 0, so it shows the first loaded ad.
        UnifiedNativeAdView ad = (UnifiedNativeAdView) rows.getAdapter().getView(7, null, rows);
        assertEquals(list.nativeAds.get(0), ad.getNativeAd());
        assertEquals("all five requested ads are kept", 5, list.nativeAds.size());
    }
}
