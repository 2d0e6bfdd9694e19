/*
 * Drives ConnectActivity end to end. connect taps a list row, binds the real OpenVPNService so the
 * screen's bindService reaches it, and builds the screen from the intent the list started.
 * runTunnel then hands the service the start intent the screen sent, as the system would. The
 * tests check the fetched profile, the failure paths, button and dialog changes driven by
 * VpnStatus, the traffic figures, and what back, disconnect and destroy do to the tunnel.
 */
package vpn.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import com.b.a.a_2;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import java.util.Set;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

public class ConnectActivityTest extends AppTest {
    /**
     * Created fresh by each connect call; the tunnel tests need it for startCommand and
     * isStoppedBySelf.
     */
    ServiceController<OpenVPNService> tunnel;

    /** Taps a row of the list and opens the connect screen from that intent; the tunnel service is bindable. */
    ActivityController<ConnectActivity> connect(int row) throws Exception {
        shadowOf(rows(listed(null))).performItemClick(row);
        tunnel = Robolectric.buildService(OpenVPNService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                tunnel.get().onBind(new Intent("de.blinkt.openvpn.START_SERVICE")));
        // The row click has already started ConnectActivity, and getNextStartedActivity takes that
        // intent.
        return build(ConnectActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The intent that started the tunnel service; the screen's binds are passed over. */
    Intent tunnelStart() {
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Only an intent without an action counts, and each intent checked is consumed, so a
            // later call sees only later starts.
            if (service.getAction() == null) return service;
        }
        return null;
    }

    /** Runs the tunnel, as the host does, once the screen has started it. */
    void runTunnel() throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] start = {null};
        await(() -> (start[0] = tunnelStart()) != null);
        // startCommand calls onStartCommand with flags 0 and start id 1, which runs the tunnel and
        // moves VpnStatus to CONNECTED.
        tunnel.withIntent(start[0]).startCommand(0, 1);
    }

    @Test
    public void connectsWithTheFetchedProfileAndShowsTheState() throws Exception {
        startBackend();
        ConnectActivity screen = connect(2).get();
        await(() -> screen.vpnProfile != null);
        assertEquals("localhost", screen.vpnProfile.remoteHost);
        assertEquals("vpn4", screen.vpnProfile.mUsername);
        assertEquals("pass4", screen.vpnProfile.mPassword);
        // Server 4 is vpn type 0, so the two bypass packages join the app's own package.
        assertEquals(Set.of(app.getPackageName(), "com.google.android.gms", "com.android.vending"), screen.vpnProfile.mAllowedAppsVpn);
        assertEquals("203.0.113.22", a_2.b("last_connected", ""));
        assertEquals(app.getString(R.string.connecting), screen.disconnectButton.getText().toString());
        assertFalse(screen.disconnectButton.isEnabled());
        assertTrue(screen.mainAdContainer.getChildCount() > 0 && screen.disconnectAdContainer.getChildCount() > 0);

        runTunnel();
        assertEquals("CONNECTED", VpnStatus.getLastState());
        assertEquals(app.getString(R.string.disconnect), screen.disconnectButton.getText().toString());
        assertTrue(screen.disconnectButton.isEnabled());
        assertEquals(View.VISIBLE, screen.backButton.getVisibility());
        assertTrue(screen.rateDialog.isShowing());
    }

    @Test
    public void onlyVpnTypeZeroAddsTheBypassPackages() throws Exception {
        startBackend();
        ConnectActivity screen = connect(1).get();
        await(() -> screen.vpnProfile != null);
        assertEquals(Set.of(app.getPackageName()), screen.vpnProfile.mAllowedAppsVpn);
    }

    @Test
    public void theSameIpIsNotFetchedAgainWhileTheVpnIsActive() throws Exception {
        startBackend();
        ActivityController<ConnectActivity> first = connect(2);
        runTunnel();
        // With the backend stopped, any fetch would fail and a failed fetch finishes the screen,
        // so a screen that stays open proves no fetch happened.
        backend.stop(0);
        backend = null;
        ConnectActivity again = build(ConnectActivity.class, first.getIntent()).setup().get();
        settle();
        assertFalse(again.isFinishing());
        // Once the tunnel is reported down, the same intent must fetch again, and the dead backend
        // makes that call fail.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        ConnectActivity inactive = build(ConnectActivity.class, first.getIntent()).setup().get();
        await(inactive::isFinishing);
        assertTrue("fetched, and the failed call finished it", inactive.isFinishing());
    }

    @Test
    public void finishesWithoutAProfileOnAnHttpErrorAndOnAFailedCall() throws Exception {
        // Three bad second answers: success with no profile, a 404 and a dropped connection; each
        // one must finish the screen.
        for (MockResponse answer : new MockResponse[]{json("{\"success\":true,\"data\":{}}"),
                new MockResponse().setResponseCode(404), new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)}) {
            // The first answer serves the list that connect taps and the second answers the
            // profile fetch; each round starts a fresh mock on the same port.
            startMock(json(servers(server(1, 1, 1))), answer);
            ConnectActivity screen = connect(0).get();
            await(screen::isFinishing);
            assertTrue(screen.isFinishing());
            mock.shutdown();
        }
    }

    @Test
    public void aProfileWithoutRemoteDoesNotStartTheTunnelAndFinishes() throws Exception {
        // The config has no remote line, so no remote host can come out of it.
        startMock(json(servers(server(1, 1, 1))), json("{\"success\":true,\"data\":{\"profile\":{\"id\":1,\"config\":\"client\\nproto udp\\n\"}}}"));
        ConnectActivity screen = connect(0).get();
        await(screen::isFinishing);
        assertNull(tunnelStart());
        // The screen never set last_connected, because a_2.b returns the given "0".
        assertEquals("0", a_2.b("last_connected", "0"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedPermissionSaysSoAndFinishes() throws Exception {
        // A non-null prepare result means permission must still be asked for, so the screen starts
        // that intent for a result.
        ShadowVpnService.setPrepareResult(new Intent("prepare"));
        startBackend();
        ConnectActivity screen = connect(2).get();
        await(() -> VpnStatus.getLastState().equals("USER_VPN_PERMISSION"));
        // Answering RESULT_CANCELED plays out a refused permission dialog.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("USER_VPN_PERMISSION_CANCELLED", VpnStatus.getLastState());
        assertTrue(screen.isFinishing());
        assertNull(tunnelStart());
    }

    @Test
    public void showsTrafficRatesAndTotalsAndAddsThemUp() throws Exception {
        startBackend();
        ConnectActivity screen = connect(2).get();
        runTunnel();
        // Each update gives cumulative totals: 1000 in and 2000 out, then 3000 and 6000. The rates
        // come from the differences, 2000 down and 4000 up, so the up rate is twice the down rate.
        // The totals are the last values in 1024-byte kB, so 6000 and 3000 show as 5.9 and 2.9.
        VpnStatus.updateByteCount(1000, 2000);
        VpnStatus.updateByteCount(3000, 6000);
        assertEquals("16.0 kbit/s", screen.upstreamText.getText().toString());
        assertEquals("5.9 kB", screen.upBandwidthText.getText().toString());
        assertEquals("8.0 kbit/s", screen.downstreamText.getText().toString());
        assertEquals("2.9 kB", screen.downBandwidthText.getText().toString());
        // Summing the differences gives 3000 + 6000 = 9000; adding both totals of both updates
        // would give 12000.
        assertEquals("the traffic, not the totals added twice", 9000L, a_2.b("total_transmitted", 0L));
    }

    @Test
    public void disconnectDialogStopsTheTunnelOrCancels() throws Exception {
        startBackend();
        ConnectActivity screen = connect(2).get();
        runTunnel();
        boolean[] shown = {false};
        // The interstitial field is replaced by one that records show.
        screen.interstitialAd = loadedInterstitial(screen, shown);
        screen.disconnectButton.performClick();
        assertTrue(screen.disconnectDialog.isShowing());
        screen.disconnectDialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(screen.disconnectDialog.isShowing());
        assertEquals("CONNECTED", VpnStatus.getLastState());

        screen.disconnectButton.performClick();
        screen.disconnectDialog.findViewById(R.id.disconnect_button).performClick();
        assertEquals("NOPROCESS", VpnStatus.getLastState());
        assertTrue(shadowOf(tunnel.get()).isStoppedBySelf());
        assertTrue(shown[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesWhenConnectedElseAsksTwice() throws Exception {
        startBackend();
        ActivityController<ConnectActivity> connected = connect(2);
        runTunnel();
        connected.get().onBackPressed();
        assertTrue(connected.get().isFinishing());

        // A fresh screen on the same intent, while not connected, makes back ask for confirmation
        // with a toast first.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        ConnectActivity screen = build(ConnectActivity.class, connected.getIntent()).setup().get();
        screen.onBackPressed();
        assertEquals("Click again to disconnect", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateDialogComesFirstThenShareDialogUntilShared() throws Exception {
        startBackend();
        ConnectActivity screen = connect(2).get();
        runTunnel();
        screen.rateDialog.findViewById(R.id.rate_app).performClick();
        // Rating goes to the market link that AppHelper builds.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(screen.rateDialog.isShowing());

        // Each later CONNECTED state brings up the share dialog until its share button has been
        // used.
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        assertTrue(screen.shareDialog.isShowing());
        screen.shareDialog.findViewById(R.id.share_dialog).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        assertFalse(screen.shareDialog.isShowing() || screen.rateDialog.isShowing());
    }

    @Test
    public void speedTestButtonAndDisconnectBroadcast() throws Exception {
        startBackend();
        ConnectActivity screen = connect(2).get();
        screen.speedTestButton.performClick();
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The screen listens for DISCONNECT_ACTION broadcasts, and settle lets the delivery run on
        // the main looper.
        app.sendBroadcast(new Intent(ConnectActivity.DISCONNECT_ACTION));
        settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingStopsTheTunnelOnlyWhenNotConnected() throws Exception {
        startBackend();
        ActivityController<ConnectActivity> connected = connect(2);
        runTunnel();
        connected.pause().stop().destroy();
        assertEquals("CONNECTED", VpnStatus.getLastState());

        // Any state short of connected, here CONNECTING, counts as not connected, so destroying
        // the screen stops the tunnel and VpnStatus returns to NOPROCESS.
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        build(ConnectActivity.class, connected.getIntent()).setup().pause().stop().destroy();
        assertEquals("NOPROCESS", VpnStatus.getLastState());
    }
}
