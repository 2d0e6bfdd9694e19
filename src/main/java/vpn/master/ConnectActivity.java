/*
 * Runs the screen shown while a VPN tunnel is set up and running. In onCreate it reads the server
 * id, ip and credentials from the launch intent, fetches an OpenVPN config through ApiService,
 * turns it into a saved VpnProfile, then asks for VPN permission and starts OpenVPN from
 * onActivityResult with request code 70. Listeners registered with VpnStatus in onCreate and
 * removed in onDestroy drive the disconnect button and the traffic figures, and on CONNECTED they
 * show the rate or share dialog. The binding made in each onResume and released in each onPause
 * supplies the vpnService handle that disconnectVpn and onDestroy use to stop the tunnel. Native
 * ads fill a main container and a container inside the disconnect dialog, and an interstitial is
 * loaded again after each close or failed load.
 */
package vpn.master;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.StringReader;

import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

import vpn.master.Native.App;
import vpn.master.api.ApiService;
import vpn.master.model.ProfileData;
import vpn.master.model.ProfileResponse;
import vpn.master.network.ApiClient;
import vpn.master.util.AppHelper;

/**
 * OpenVPN Client
 * <p>
 * <p>
 * This activity is used to show statistics and user data
 */

public class ConnectActivity extends AppCompatActivity {

    /**
     * Action that disconnectReceiver is registered for in onCreate; any broadcast with it finishes
     * this activity.
     */
    public static String DISCONNECT_ACTION = "vpn.master.disconnect";
    /**
     * Starts at 1 and is set back to 1 in every onResume; the first back press while not CONNECTED
     * raises it to 2, and the next press disconnects and finishes.
     */
    int backPressCount = 1;
    /**
     * The int "id" extra as a string, so a missing extra gives "0"; it is the argument to
     * getProfile.
     */
    String serverId;
    /**
     * Compared with the value a_2.b returns for "last_connected" to decide whether to fetch, and
     * passed to a_2.a under that key once prepareVpn returns.
     */
    String serverIp;
    /**
     * Copied into the fetched profile, with password, before the profile is saved.
     */
    String username;
    String password;
    Button disconnectButton;
    Dialog rateDialog;
    Dialog shareDialog;
    /**
     * disconnectAdContainer is assigned in initDisconnectDialog and mainAdContainer in onCreate,
     * so placeAd needs both of these to have run.
     */
    RelativeLayout statisticsLayout, disconnectAdContainer, mainAdContainer;
    TextView upstreamText, upBandwidthText, downstreamText, downBandwidthText;
    Button speedTestButton;
    /**
     * Assigned only after a fetched profile passes checkProfile and is saved; onActivityResult
     * reads it to update the LRU list and to start OpenVPN.
     */
    VpnProfile vpnProfile;
    ImageView backButton;
    InterstitialAd interstitialAd;
    Dialog disconnectDialog;
    AdLoader mainAdLoader, disconnectAdLoader;
    /**
     * Non-null only after onServiceConnected; every stop path checks it for null before calling
     * stopVPN.
     */
    private IOpenVPNServiceInternal vpnService;
    private Intent launchIntent;
    /**
     * This gives the statistics about the data transmitted
     */
    VpnStatus.ByteCountListener byteCountListener = (in, out, diffIn, diffOut) -> onByteCount(in, out, diffIn, diffOut);

    /**
     * This is used to determine the status of the VPN connection and display it
     */

    VpnStatus.StateListener stateListener = new VpnStatus.StateListener() {

        @Override
        public void setConnectedVPN(String uuid) { }

        // All view work here goes through runOnUiThread, so it runs on the UI thread whichever
        // thread calls updateState.
        @Override
        public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
            runOnUiThread(() -> updateConnectButton());
            // state is compared by value, so a null state would throw here. The connect button
            // update is posted before the dialogs.
            if (state.equals("CONNECTED")) {
                // Only the rate dialog or the share dialog is offered per CONNECTED update: rating
                // comes first, and sharing is offered only after the rating flag is set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "is_rating" is the key that onRateApp and onRatingBarClick pass to a_2.a
                        // with true.
                        boolean has_rated = com.b.a.a_2.b("is_rating", false);
                        if (!has_rated) {
                            if (!isFinishing()){
                                showRateDialog();
                            }
                        } else {
                            // "has_shared" is the key shareApp passes to a_2.a with true, so once
                            // rated, the share dialog returns on each CONNECTED update until the
                            // share action is used.
                            boolean has_shared = com.b.a.a_2.b("has_shared", false);
                            if (!has_shared) {
                                if (!isFinishing()){
                                    showShareDialog();
                                }
                            }
                        }
                        // The only place that changes the back button's visibility; once shown it
                        // stays visible.
                        backButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        /**
         * Updates the button to either connect or disconnect
         */
        private void updateConnectButton() {
            // The button is enabled and shows "disconnect" only while VpnStatus.isVPNActive().
            setConnectButton(VpnStatus.isVPNActive());
        }
    };

    /**
     * Used to connect with VPN service
     */

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // After this, disconnectVpn and onDestroy can reach the service through stopVPN.
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // unbindService in onPause does not trigger this callback, so vpnService keeps its
            // last value after a pause until the next bind replaces it.
            vpnService = null;
        }
    };

    /**
     * Finishes the activity when the disconnect broadcast is received
     */

    BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing leads to onDestroy, which stops the tunnel only when the last state is not
            // CONNECTED.
            runOnUiThread(() -> finishActivity());
        }

        /**
         * This finishes the activity
         */

        private void finishActivity() {
            finish();
        }
    };

    /**
     * This disconnects the VPN
     */

    private void disconnectVpn() {
        // The profile is marked disconnected first, so this happens even when vpnService is null
        // and no stop request is sent.
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (this.vpnService != null) {
            // A RemoteException from the binder call is logged and swallowed, so callers go on to
            // reset the button and finish either way.
            try {
                vpnService.stopVPN(true);
                Log.i("731my:disconnect", "disconnected successfully");
            } catch (RemoteException e) {
                Log.i("731my:disconnect", e.getMessage());
                e.printStackTrace();
                VpnStatus.logException(e);
            }
        } else {
            Log.i("731my:service", "no service found");
        }
    }

    /**
     * Sends a text/plain ACTION_SEND through a chooser, then passes true under "has_shared" and
     * closes the dialog; the flag is set as soon as the chooser is launched, whether or not the
     * user completes a share.
     */
    private void shareApp(View view) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // getString(R.string.app) is the format argument applied to the share_app_text resource.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_app_text),
                getString(R.string.app)));

        startActivity(Intent.createChooser(sendIntent, "Share Super VPN"));
        com.b.a.a_2.a("has_shared", true);
        hideShareDialog();
    }

    /**
     * Callback for each ad from disconnectAdLoader; an ad is placed only once the loader reports
     * it is no longer loading.
     */
    private void showDisconnectAd(UnifiedNativeAd nativeAd) {
        if (!disconnectAdLoader.isLoading()) placeAd(nativeAd, ConnectAction.DISCONNECT);
    }

    /**
     * Binds each asset view from the ad_unified layout, fills it from the ad, hides optional
     * assets the ad lacks, and calls setNativeAd only after all views are registered.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when the ad doesn't provide them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price is also hidden for an empty string; the other optional assets are hidden only on
        // null.
        if (nativeAd.getPrice() == null || nativeAd.getPrice().isEmpty()) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Bind the native ad to the populated view.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Video callbacks are attached only when the ad has video; onVideoEnd only calls super and
        // adds no behaviour.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Chooses which container placeAd always replaces; the other one is filled only if it is still
     * empty.
     */
    private enum ConnectAction {
        DISCONNECT,
        MAIN
    }

    /**
     * Inflates two views from the same ad because a view can have only one parent. Example: a MAIN
     * ad arrives while both containers are empty, so the main screen gets adView and the dialog
     * gets adView2; a later DISCONNECT ad replaces the dialog's view but leaves the main one,
     * which already has a child.
     */
    private void placeAd(UnifiedNativeAd nativeAd, ConnectAction action) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        UnifiedNativeAdView adView2 = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);

        populateAdView(nativeAd, adView);
        populateAdView(nativeAd, adView2);

        switch (action) {
            case MAIN:
                mainAdContainer.removeAllViews();
                mainAdContainer.addView(adView);
                if (disconnectAdContainer.getChildCount() == 0) {
                    disconnectAdContainer.removeAllViews();
                    disconnectAdContainer.addView(adView2);
                }
                break;

            case DISCONNECT:
                disconnectAdContainer.removeAllViews();
                disconnectAdContainer.addView(adView2);
                if (mainAdContainer.getChildCount() == 0) {
                    mainAdContainer.removeAllViews();
                    mainAdContainer.addView(adView);
                }
                break;
        }
    }

    /**
     * Reorders the listener's (in, out, diffIn, diffOut) into setStatistics' order (diffOut, out,
     * diffIn, in) and posts the update to the UI thread.
     */
    private void onByteCount(long in, long out, long diffIn, long diffOut) {
        runOnUiThread(() -> showStatistics(diffOut, out, diffIn, in));
    }

    /**
     * Does the same as onRatingBarClick, so either tap sets "is_rating" and stops the rate dialog
     * from being offered again.
     */
    private void onRateApp(View view) {
        AppHelper.rateApp(ConnectActivity.this);
        com.b.a.a_2.a("is_rating", true);
        hideRateDialog();
    }

    /**
     * Places the ad on the main screen only once mainAdLoader has finished loading.
     */
    private void onMainAdLoaded(UnifiedNativeAd nativeAd) {
        if (!mainAdLoader.isLoading()) {
            Log.i("731my:mainAdLoad", "ads loaded");
            placeAd(nativeAd, ConnectAction.MAIN);
        }
    }

    private void showStatistics(long diffOut, long out, long diffIn, long in) {
        setStatistics(diffOut, out, diffIn, in);
    }

    private void onRatingBarClick(View view) {
        AppHelper.rateApp(ConnectActivity.this);
        com.b.a.a_2.a("is_rating", true);
        hideRateDialog();
    }

    /**
     * Order matters: the dialog is dismissed, the tunnel stopped and the button set to its
     * disabled state before a loaded interstitial is shown and the activity finishes.
     */
    private void onDisconnectClicked(View view) {
        hideDisconnectDialog();
        disconnectVpn();
        setConnectButton(false);
        resetButton();

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();
    }

    /**
     * Requests a new ad on cancel, so the dialog content is replaced through showDisconnectAd
     * before it is opened again.
     */
    private void onCancelDisconnect(View view) {
        disconnectAdLoader.loadAd(new AdRequest.Builder().build());
        hideDisconnectDialog();
    }

    /**
     * Goes through onBackPressed so the arrow follows the same two-press rule as the system back
     * key.
     */
    private void onBackButton(View v) {
        onBackPressed();
    }

    private void onSpeedTest(View v) {
        Intent intent = new Intent(ConnectActivity.this, SpeedTestActivity.class);
        startActivity(intent);
    }

    private void onDisconnectButton(View view) {
        showDisconnectDialog();
    }

    /**
     * The diff values are halved and formatted as rates (third argument true), the totals as
     * amounts; for example diffOut 4096 is shown from 2048. The value passed to a_2.a under
     * "total_transmitted" is what a_2.b returns for that key (default 0L) plus diffOut + diffIn,
     * unhalved: 10000 returned, diffOut 300 and diffIn 700 give 11000.
     */
    void setStatistics(long diffOut, long out, long diffIn, long in) {

        //rate
        upstreamText.setText(OpenVPNService.humanReadableByteCount(diffOut / 2, true, getResources()));
        upBandwidthText.setText(OpenVPNService.humanReadableByteCount(out, false, getResources()));

        //rate
        downstreamText.setText(OpenVPNService.humanReadableByteCount(diffIn / 2, true, getResources()));
        downBandwidthText.setText(OpenVPNService.humanReadableByteCount(in, false, getResources()));

        com.b.a.a_2.a("total_transmitted", com.b.a.a_2.b("total_transmitted", 0L) + (diffOut + diffIn));
        Log.i("731my:statistics", OpenVPNService.humanReadableByteCount(diffIn / 2, true, getResources()));
    }

    /**
     * Sets the connect button
     */

    void setConnectButton(boolean stat) {
        // The button can be tapped only while stat is true; false shows the "connecting" text on
        // the disabled background.
        disconnectButton.setEnabled(stat);
        if (stat) {
            //vpn is on
            disconnectButton.setText(getString(R.string.disconnect));
            disconnectButton.setTextColor(getResources().getColor(R.color.red));
            disconnectButton.setBackgroundResource(R.drawable.disconnect_button_enable);
        } else {
            //vpn is not connected
            disconnectButton.setText(getString(R.string.connecting));
            disconnectButton.setTextColor(getResources().getColor(R.color.white));
            disconnectButton.setBackgroundResource(R.drawable.disconnect_button_disable);

        }
    }

    /**
     * Must run after setContentView and before setClickListeners and setConnectButton, which
     * dereference these fields.
     */
    void findViews() {
        disconnectButton = findViewById(R.id.disconnect);
        statisticsLayout = findViewById(R.id.statistics);
        upstreamText = findViewById(R.id.upstream);
        upBandwidthText = findViewById(R.id.up_bandwidth);
        downstreamText = findViewById(R.id.downstream);
        downBandwidthText = findViewById(R.id.down_bandwidth);
        speedTestButton = findViewById(R.id.speed_test);
        backButton = findViewById(R.id.back_button);
    }


    //setup Onclick listeners
    void setClickListeners() {
        disconnectButton.setOnClickListener(view -> onDisconnectButton(view));
        speedTestButton.setOnClickListener(view -> onSpeedTest(view));
        backButton.setOnClickListener(view -> onBackButton(view)
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 70 matches startActivityForResult in prepareVpn, which also calls this method
        // directly with RESULT_OK and null data when permission is already granted.
        if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                try {
                    // An LRU update failure is only reported to Crashlytics and does not stop the
                    // launch below.
                    ProfileManager.updateLRU(this, this.vpnProfile);
                } catch(Exception e) {
                    Crashlytics.logException(e);
                }

                com.b.a.a_2.a("HAS_VPN_PERMISSION", true);
                // A loaded interstitial is shown before OpenVPN is started; if none is loaded, the
                // start goes ahead without it.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the state becomes not connected and the activity finishes; result
                // codes other than OK and CANCELED do nothing.
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                        ConnectionStatus.LEVEL_NOTCONNECTED);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    VpnStatus.logError(R.string.nought_alwayson_warning);
                }

                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Three cases: when CONNECTED, default back handling finishes the screen and onDestroy
        // leaves the tunnel up; otherwise the first press (count 1) only shows a toast and raises
        // the count to 2, and the second press disconnects, resets the button and finishes.
        if ((backPressCount == 2) && (!(VpnStatus.getLastState().equals("CONNECTED")))) {
            Log.i("731my:last:state:in", VpnStatus.getLastState());
            disconnectVpn();
            resetButton();
            finish();
        } else if (VpnStatus.getLastState().equals("CONNECTED")) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Click again to disconnect", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_connect);
        launchIntent = getIntent();
        findViews();
        setClickListeners();

        //addListeners
        VpnStatus.addByteCountListener(byteCountListener);
        // Paired with the removals in onDestroy, so this activity's listeners never outlive it.
        VpnStatus.addStateListener(stateListener);

        // Status and navigation bar colours can only be set on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blue));
            window.setNavigationBarColor(getResources().getColor(R.color.blue));
        }

        //set status of connect button
        if (VpnStatus.isVPNActive()) {
            setConnectButton(true);
        } else {
            setConnectButton(false);
        }

        IntentFilter filter = new IntentFilter(DISCONNECT_ACTION);
        // Unregistered in onDestroy.
        registerReceiver(disconnectReceiver, filter);
        // The dialogs are built once here; the rate and share helpers check for null, the
        // disconnect helpers rely on initDisconnectDialog having run.
        initRateDialog();
        initShareDialog();
        // Must run before the main ad loader is built below. placeAd with MAIN reads
        // disconnectAdContainer, which is assigned inside initDisconnectDialog.
        initDisconnectDialog();
        mainAdContainer = findViewById(R.id.adView);
        // On each failed load the main loader retries 500 ms later, with no limit on retries.
        mainAdLoader = new AdLoader.Builder(ConnectActivity.this, App.getBannerUnit())
                .forUnifiedNativeAd(unifiedNativeAd -> onMainAdLoaded(unifiedNativeAd))
                .withAdListener(new AdListener() {
                    private void reloadMainAd() {
                        mainAdLoader.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        new Handler().postDelayed(() -> reloadMainAd(), 500);
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .build())
                .build();


        mainAdLoader.loadAd(new AdRequest.Builder().build());

        if (launchIntent != null) {
            // A missing "id" extra becomes "0", which is still sent to getProfile.
            serverId = String.valueOf(launchIntent.getIntExtra("id", 0));
            serverIp = launchIntent.getStringExtra("ip");
            username = launchIntent.getStringExtra("username");
            password = launchIntent.getStringExtra("password");
            String last = com.b.a.a_2.b("last_connected", "0");
            // The profile is fetched only if this ip differs from the value stored under
            // "last_connected" or VpnStatus.isVPNActive() returns false. A missing "ip" extra is
            // null, which never equals the stored string, so it always fetches.
            if (!last.equals(serverIp) || !VpnStatus.isVPNActive()) {
                ApiService service = ApiClient
                        .getClient(this, ICSOpenVPNApplication.getInstance())
                        .create(ApiService.class);


                // The request runs asynchronously; every failure path (non-2xx response, network
                // failure, null profile, parse or check error) finishes the activity.
                service.getProfile(serverId).enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        if (response.isSuccessful()) {
                            ProfileResponse profileResponse = response.body();

                            ProfileData profileData = profileResponse.getData().getProfile();
                            if (profileData == null) {
                                finish();
                            } else {
                                ConfigParser cp = new ConfigParser();
                                try {
                                    cp.parseConfig(new StringReader(profileData.getConfig()));

                                    VpnProfile profile = cp.convertProfile();
                                    // The profile name is set to the device model.
                                    profile.mName = Build.MODEL;


                                    // checkProfile returns a string resource id; any id other than
                                    // no_error_found counts as an error.
                                    int checkedProfile = profile.checkProfile(ConnectActivity.this);
                                    if (checkedProfile != R.string.no_error_found) {
                                        // Thrown only to jump to the RemoteException catch below,
                                        // which prints the stack trace and finishes the activity.
                                        throw new RemoteException(getString(profile.checkProfile(ConnectActivity.this)));
                                    }

                                    profile.mProfileCreator = getPackageName();
                                    profile.mUsername = username;
                                    profile.mPassword = password;

                                    // mAllowedAppsVpn is rebuilt on every fetch: cleared, then
                                    // this package name is added. For vpn type 0 only, the
                                    // packages from AppHelper.getBypassPackages() are added too.
                                    profile.mAllowedAppsVpn.clear();
                                    profile.mAllowedAppsVpn.add(getPackageName());

                                    // For vpn type 0 only, the bypass package list is added to the
                                    // allowed apps.
                                    if (profileData.getVpnType()==0) {
                                        profile.mAllowedAppsVpn.addAll(AppHelper.getBypassPackages());
                                    }

                                    // Runs before prepareVpn, so saveProfile sees the profile
                                    // with the username, password and package list already set.
                                    ProfileManager.saveProfile(ConnectActivity.this, profile);

                                    profile.checkProfile(ConnectActivity.this);

                                    // Assigned before prepareVpn because onActivityResult reads
                                    // vpnProfile.
                                    vpnProfile = profile;

                                    prepareVpn();

                                    // Reached after prepareVpn returns, which is before the user
                                    // answers when a permission dialog was launched.
                                    com.b.a.a_2.a("last_connected", serverIp);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    finish();
                                } catch (ConfigParser.ConfigParseError configParseError) {
                                    configParseError.printStackTrace();
                                    finish();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    finish();
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    finish();
                                }
                            }
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        finish();
                    }
                });
            }
        } else {
            Log.i("731my:data", "no intent");
        }

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(ConnectActivity.this);
        interstitialAd.setAdUnitId(App.getInterstitialUnit());
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads the next ad as soon as one is closed, so a later show can find one ready.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load is retried after 1000 ms, with no limit on retries.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }, 1000);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The tunnel is stopped only when the state is not CONNECTED, so a connected tunnel
        // outlives this activity. This passes false to stopVPN, where disconnectVpn passes true.
        if (!(VpnStatus.getLastState().equals("CONNECTED"))) {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (null != this.vpnService) {
                try {
                    vpnService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
        // The dialogs are dismissed before the window goes away, then the receiver and both
        // VpnStatus listeners from onCreate are removed.
        hideShareDialog();
        hideRateDialog();
        hideDisconnectDialog();
        unregisterReceiver(disconnectReceiver);
        VpnStatus.removeByteCountListener(byteCountListener);
        VpnStatus.removeStateListener(stateListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every resume binds, so every pause unbinds, whether or not the connection callback has
        // run yet.
        unbindService(this.serviceConnection);
    }

    /**
     * Binds with BIND_AUTO_CREATE and the START_SERVICE action; the handle arrives later in
     * onServiceConnected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final Intent serviceIntent = new Intent(this, OpenVPNService.class);
        serviceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);

        // The intent is taken again, but its extras are read only in onCreate.
        launchIntent = getIntent();
        // A half-finished two-press sequence does not carry over a pause.
        backPressCount = 1;
    }

    /**
     * Builds the full-width disconnect dialog, sets disconnectAdContainer, creates
     * disconnectAdLoader and starts its first load at once, then wires the cancel and disconnect
     * buttons.
     */
    void initDisconnectDialog() {
        disconnectDialog = new Dialog(ConnectActivity.this, R.style.FullWidth_Dialog);
        disconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disconnectDialog.setContentView(R.layout.disconnect_dialog);

        Button cancel = disconnectDialog.findViewById(R.id.cancel_button);
        Button disconnect = disconnectDialog.findViewById(R.id.disconnect_button);

        disconnectAdContainer = disconnectDialog.findViewById(R.id.adplaceholder);

        disconnectAdLoader = new AdLoader.Builder(ConnectActivity.this, App.getBannerUnit())
                .forUnifiedNativeAd(unifiedNativeAd -> showDisconnectAd(unifiedNativeAd))
                .withAdListener(new AdListener() {
                    private void reloadDisconnectAd() {
                        disconnectAdLoader.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On each failed load the disconnect loader retries 500 ms later, with no
                        // limit on retries.
                        new Handler().postDelayed(() -> reloadDisconnectAd(), 500);
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .build())
                .build();



        disconnectAdLoader.loadAd(new AdRequest.Builder().build());

        cancel.setOnClickListener(view -> onCancelDisconnect(view));

        disconnect.setOnClickListener(view -> onDisconnectClicked(view));

    }

    void showDisconnectDialog() {
        // Skipped while finishing or already showing, so repeated taps do not stack dialogs.
        if (!isFinishing() && !disconnectDialog.isShowing()) {
            disconnectDialog.show();
        }
    }

    void hideDisconnectDialog() {
        if (disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
    }

    /**
     * Both a tap on the rating bar and the "rate_app" view go through the same rate path.
     */
    void initRateDialog() {
        rateDialog = new Dialog(ConnectActivity.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.rate_us_dialog);
        TextView msg = rateDialog.findViewById(R.id.rate_us_message);
        msg.setText(Html.fromHtml(getString(R.string.rate_us_message)));
        RatingBar ratingBar = rateDialog.findViewById(R.id.ratingBar);
        ratingBar.setOnClickListener(view -> onRatingBarClick(view));

        // Recolours the rating bar's layers: index 2 yellow, indexes 0 and 1 light grey; the cast
        // needs the progress drawable to be a LayerDrawable.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.lighter_grey), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.lighter_grey), PorterDuff.Mode.SRC_ATOP);

        View rate = rateDialog.findViewById(R.id.rate_app);
        rate.setOnClickListener(view -> onRateApp(view));
    }

    /**
     * Tapping anywhere on the share_dialog layout runs shareApp.
     */
    void initShareDialog() {
        shareDialog = new Dialog(ConnectActivity.this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.share_app_dialog);
        RelativeLayout share = shareDialog.findViewById(R.id.share_dialog);
        share.setOnClickListener(view -> shareApp(view));
    }

    void showShareDialog() {
        if (shareDialog != null) {
            // Skipped while finishing or already showing, so repeated CONNECTED updates do not
            // stack dialogs.
            if (!isFinishing() && !shareDialog.isShowing()) {
                shareDialog.show();
            }
        }
    }

    void hideShareDialog() {
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
    }

    void showRateDialog() {
        if (rateDialog != null) {
            // Skipped while finishing or already showing, so repeated CONNECTED updates do not
            // stack dialogs.
            if (!isFinishing() && !rateDialog.isShowing()) {
                rateDialog.show();
            }
        }
    }

    void hideRateDialog() {
        if (rateDialog != null) {
            if (rateDialog.isShowing()) {
                rateDialog.dismiss();
            }
        }
    }

    /**
     * VpnService.prepare returns an intent when user consent is needed and null when it was
     * already granted; both paths lead to onActivityResult with code 70.
     */
    void prepareVpn() {
        // Checks if VPN permission is required
        final Intent preparedIntent = VpnService.prepare(this);
        if (null != preparedIntent) {
            // Request permissions required for VPN connection
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(preparedIntent, 70);
            } catch (ActivityNotFoundException anf) {
                // With no activity to handle the consent intent, the error is logged and no
                // further state is set here.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Already Prepared
            onActivityResult(70, RESULT_OK, null);
        }
    }

    /**
     * Used after a disconnect; it only sets the button to its not-connected state.
     */
    void resetButton() {
        setConnectButton(false);
    }
}
