/*
 * Shows the VPN server list fetched from the API and opens ConnectActivity for a chosen server.
 * The server is chosen either by a tap or by a smart-connect pick of the nearest lightly loaded
 * server. loadServers fills the shared servers list, sorted and interleaved with ad placeholder
 * entries, and ServerAdapter renders it together with the native ads that the AdLoader collects.
 * An auto_connect intent extra sets autoConnect, which clicks the smart-connect button once the
 * activity has resumed and the list is non-empty, whichever of the two happens last. A VpnStatus
 * listener redraws the rows on each state change, and on first run a chain of guide tips points at
 * each action-bar button.
 */
package vpn.master;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.b.a.a_2;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

import vpn.master.Native.App;
import vpn.master.adapter.ServerAdapter;
import vpn.master.api.ApiService;
import vpn.master.model.ProfileData;
import vpn.master.model.ProfileResponse;
import vpn.master.network.ApiClient;
import vpn.master.util.AppHelper;

public class ServerListActivity extends AppCompatActivity {

    ListView serversList;
    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced. It mixes
     * server profiles with placeholder entries whose isAd is true and which carry no server data;
     * findNearestServer drops those by isAd.
     */
    List<ProfileData> servers;
    ServerAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    View actionBarView;
    ImageView refreshButton;
    ImageView speedTestButton;
    ImageView shareButton;
    ImageView rateButton;
    ImageView smartConnectButton;

    AdLoader adLoader;
    /**
     * The adapter receives this same list in its constructor and again through setNativeAds.
     */
    List<UnifiedNativeAd> nativeAds;
    Bundle extras;
    private InterstitialAd interstitialAd;

    /**
     * Registered in onCreate and removed in onDestroy, so state changes refresh the rows only
     * while the activity exists.
     */
    VpnStatus.StateListener statusListener = new VpnStatus.StateListener() {

        @Override
        public void setConnectedVPN(String uuid) {

        }

        @Override
        public void updateState(String state, String msg, int resid, ConnectionStatus level) {
            // updateState may arrive off the UI thread, so the adapter is notified through
            // runOnUiThread, as ListView adapters require.
            runOnUiThread(this::refreshAdapter);
        }

        private void refreshAdapter() {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };
    /**
     * Set from the auto_connect extra in onResume and cleared once the smart-connect click fires,
     * so each request connects only once.
     */
    boolean autoConnect = false;

    /**
     * The float distance difference is cast to int, so distances less than 1 apart tie. For
     * example, 3.7 against 3.2 gives 0, and the order then falls to load percentage, which is
     * truncated the same way.
     */
    private static int compareByDistance(ProfileData first, ProfileData second) {
        int result = (int) (first.getDistance() - second.getDistance());
        if (result == 0) {
            result = (int) (first.getPercentage() - second.getPercentage());
        }
        return result;
    }

    /**
     * Uses the same truncated distance rule, but breaks ties with fewer users first; loadServers
     * sorts the whole list this way.
     */
    private static int compareByDistanceAndUsers(ProfileData first, ProfileData second) {
        int result = (int) (first.getDistance() - second.getDistance());
        if (result == 0) {
            result = first.getUsers() - second.getUsers();
        }
        return result;
    }

    /**
     * Starts the search at a 70 percent load limit; if nothing qualifies even at 95, for example
     * when the list is empty, no connection is started.
     */
    void connectToNearest(View view) {
        ProfileData server = findNearestServer(70);
        if (server != null) {
            connectTo(server);
        }
    }

    void onServerItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes servers, and that list includes ad placeholder entries.
        connectTo(servers.get(position));
    }

    private void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // Every delivered ad is kept; the adapter is refreshed once the loader stops loading.
        nativeAds.add(unifiedNativeAd);
        if (!adLoader.isLoading()) {
            Log.i("731my:ServerAdapter", "ads loaded");
            adapter.setNativeAds(nativeAds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The profile's id, ip and credentials travel as extras.
     */
    private void connectTo(ProfileData server) {
        Intent intent = new Intent(this, ConnectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("id", server.getId());
        intent.putExtra("ip", server.getIp());
        intent.putExtra("username", server.getUsername());
        intent.putExtra("password", server.getPassword());

        startActivity(intent);
        // The interstitial is shown after ConnectActivity has been started, and only when an ad
        // has finished loading and the HAS_VPN_PERMISSION lookup returns true.
        if (interstitialAd != null && interstitialAd.isLoaded() && a_2.b("HAS_VPN_PERMISSION", false))
            interstitialAd.show();
    }

    void onRateClick(View view) {
        AppHelper.openPlayStore(this);
    }

    // Relaxes the load limit in steps of 5 until some server qualifies
    private ProfileData findNearestServer(int desiredLoad) {
        // Example: if every server runs at 82 percent load, the calls with 70, 75 and 80 find
        // nothing and 85 keeps them all. A limit of 100 or more ends the search with null.
        if (desiredLoad >= 100)
            return null;
        // The copy lets servers be removed without touching the shown list, but it holds the same
        // ProfileData objects, so setPercentage also updates the entries in servers.
        List<ProfileData> serversCopy = new ArrayList<>();
        serversCopy.addAll(servers);
        for (int i = 0; i < serversCopy.size(); i++) {
            float percentage;
            if (!serversCopy.get(i).isAd()
                    && !((percentage = AppHelper.getLoadPercentage(serversCopy.get(i).getCapacity(), serversCopy.get(i).getUsers())) > desiredLoad)) {
                serversCopy.get(i).setPercentage(percentage);
            } else {
                serversCopy.remove(i);
                // Stepping back keeps the element that shifted into index i after the removal from
                // being skipped.
                i--;
            }
        }
        if (serversCopy.size() == 0)
            return findNearestServer(desiredLoad + 5);
        // Nearest first; servers less than one distance unit apart are ordered by lower load, and
        // index 0 is the pick.
        Collections.sort(serversCopy, (ProfileData sp1, ProfileData sp2) -> compareByDistance(sp1, sp2));
        for (int i = 0; i < serversCopy.size(); i++) {
            Log.i("731my:server", "distance : " + serversCopy.get(i).getDistance() + ", percentage : " + serversCopy.get(i).getPercentage());
        }
        return serversCopy.get(0);
    }

    void onShareClick(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Super VPN"));
    }

    void onSpeedTestClick(View view) {
        startActivity(new Intent(this, SpeedTestActivity.class));
    }

    void onRefreshClick(View view) {
        loadServers();
    }

    private void showShareTip(View view) {
        new GuideView.Builder(this)
                .setTitle("Share Application")
                .setContentText("This Button will Help You Share the Application with Your Friends")
                .setTargetView(shareButton)
                .setDismissType(DismissType.outside)
                .setGuideListener(this::showSmartConnectTip)
                .build()
                .show();
    }

    private void showSmartConnectTip(View view) {
        new GuideView.Builder(this)
                .setTitle("Smart Connect")
                .setContentText("This Button Will Help You Connect to the Optimal Server for you based on your Location and Server Speed")
                .setTargetView(smartConnectButton)
                .setDismissType(DismissType.outside)
                .setGuideListener(this::showSpeedTestTip)
                .build()
                .show();
    }

    private void showSpeedTestTip(View view) {
        new GuideView.Builder(this)
                .setTitle("Internet SpeedTest")
                .setContentText("Click this if You Want to Test Your Connection Speed")
                .setTargetView(speedTestButton)
                .setDismissType(DismissType.outside)
                .setGuideListener(this::showRefreshTip)
                .build()
                .show();
    }

    private void showRefreshTip(View view) {
        new GuideView.Builder(this)
                .setTitle("Refresh Servers")
                .setContentText("This button will refresh Servers List")
                .setTargetView(refreshButton)
                .setDismissType(DismissType.outside)
                .setGuideListener(ServerListActivity::markTourTaken)
                .build()
                .show();
    }

    private static void markTourTaken(View view) {
        a_2.a("took_the_tour", true);
    }


    /**
     * The action-bar buttons are looked up in actionBarView, so that field must be assigned, after
     * setCustomView, before this runs.
     */
    private void bindViews() {
        serversList = findViewById(R.id.servers_list);
        refreshLayout = findViewById(R.id.pullToRefresh);
        refreshButton = actionBarView.findViewById(R.id.refresh);
        speedTestButton = actionBarView.findViewById(R.id.speedtest);
        shareButton = actionBarView.findViewById(R.id.share_app);
        rateButton = actionBarView.findViewById(R.id.rate_app);
        smartConnectButton = actionBarView.findViewById(R.id.smart_connect);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this::onRefreshSwipe);
        // The position is passed unchanged, so it indexes servers including placeholders.
        serversList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onServerItemClick(parent, view, position, id));
        refreshButton.setOnClickListener(this::onRefreshClick);
        speedTestButton.setOnClickListener(this::onSpeedTestClick);
        shareButton.setOnClickListener(this::onShareClick);
        rateButton.setOnClickListener(this::onRateClick);
        smartConnectButton.setOnClickListener(this::connectToNearest);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts here as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void onRefreshSwipe() {
        retryLoadServers();
    }

    /**
     * The refresh button stays disabled while a request is outstanding, and both the response and
     * failure paths re-enable it.
     */
    public void loadServers() {
        refreshLayout.setRefreshing(true);
        refreshButton.setEnabled(false);
        ApiService service = ApiClient.getClient(this, ICSOpenVPNApplication.getInstance()).create(ApiService.class);
        Call<ProfileResponse> call = service.getServers();
        call.enqueue(new Callback<ProfileResponse>() {

            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                ProfileResponse profileResponse = response.body();
                if (response.isSuccessful()) {
                    // If the HTTP call succeeds but the body is null or reports failure, the
                    // previous list is kept; it is cleared only when new profiles arrive.
                    if (profileResponse != null && profileResponse.isSuccess()) {
                        servers.clear();
                        List<ProfileData> profilesList = profileResponse.getData().getProfiles();
                        Collections.sort(profilesList, (ProfileData sp1, ProfileData sp2) -> compareByDistanceAndUsers(sp1, sp2));
                        int counter = 1;
                        // an ad placeholder follows every seventh server
                        for (ProfileData profile : profilesList) {
                            servers.add(profile);
                            // Example: 15 profiles give 17 entries, with placeholders at positions
                            // 7 and 15 after the 7th and 14th servers.
                            if (counter % 7 == 0) {
                                ProfileData pd = new ProfileData();
                                pd.setAd(true);
                                servers.add(pd);
                            }
                            counter++;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ServerListActivity.this, getString(R.string.we_face_an_issue_in_the_main_server), Toast
                            .LENGTH_SHORT)
                            .show();
                }

                // Covers the case where onResume saw the auto_connect request before any servers
                // had loaded.
                if (servers.size() > 0 && autoConnect) {
                    autoConnect = false;
                    smartConnectButton.performClick();
                }
                refreshLayout.setRefreshing(false);
                refreshButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                refreshButton.setEnabled(true);
                Crashlytics.logException(t);
                // Each failure with a connected network schedules another attempt 500 ms later, so
                // failures keep repeating while the network is reported up; offline, a toast is
                // shown instead.
                if (isNetworkAvailable()) {
                    retryLoadServers();
                } else {
                    Toast.makeText(ServerListActivity.this, getString(R.string.network_not_available), Toast
                            .LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    public void retryLoadServers() {
        // The Handler is created on the calling thread's looper, and these calls come from the UI
        // thread.
        new Handler().postDelayed(this::loadServers, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_server_list);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        try {
            System.loadLibrary("app");
        } catch (UnsatisfiedLinkError e) {
            AppHelper.openPlayStore(this);
            // finish() does not return early, and the rest of onCreate calls into the library.
            finish();
            return;
        }

        // Valid only after setCustomView above.
        actionBarView = getSupportActionBar().getCustomView();
        servers = new ArrayList<>();
        bindViews();
        refreshLayout.setColorSchemeResources(R.color.red);
        // A failed load schedules a single loadAd retry 500 ms later, and that retry can fail and
        // schedule another in the same way.
        adLoader = new AdLoader.Builder(this, App.getServerListBannerUnit())
                .forUnifiedNativeAd(this::onNativeAdLoaded)
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int i) {
                        new Handler().postDelayed(() -> retryAdLoad(), 500);
                    }

                    private void retryAdLoad() {
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();

        // Requests five native ads; onNativeAdLoaded hands the collected list to the adapter once
        // the loader reports it is no longer loading.
        adLoader.loadAds(new AdRequest.Builder().build(), 5);
        nativeAds = new ArrayList<>();
        // The adapter shares servers and nativeAds by reference, so later changes show after
        // notifyDataSetChanged.
        adapter = new ServerAdapter(this, servers, nativeAds);
        serversList.setAdapter(adapter);
        loadServers();

        // setup interstitialAd
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(App.getInterstitialUnit());
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Loads a fresh ad after each close so a later connectTo has one ready, and retries a
        // failed load after one second.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }, 1000);
            }
        });

        // Runs after bindViews and after the adapter is set, since the listeners use those views.
        setupListeners();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.red));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.red));
        }
        VpnStatus.addStateListener(statusListener);

        // The tips chain through their guide listeners: rate, share, smart connect, speed test,
        // refresh. Only dismissing the last one calls markTourTaken with the same key checked
        // here, so a tour left midway starts again on the next onCreate.
        if (!a_2.b("took_the_tour", false))
            new GuideView.Builder(this)
                    .setTitle("Rate Application")
                    .setContentText("If you want to Appreciate this Honest Work, Click on this button Anytime to Rate us in Play Store")
                    .setTargetView(rateButton)
                    .setDismissType(DismissType.outside)
                    .setGuideListener(this::showShareTip)
                    .build()
                    .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VpnStatus.removeStateListener(statusListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the extras of the newest launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // autoConnect changes only when extras exist. Removing the extra keeps a later resume with
        // the same intent from connecting again.
        extras = getIntent().getExtras();
        if (extras != null) {
            autoConnect = extras.getBoolean("auto_connect", false);
            getIntent().removeExtra("auto_connect");
        }

        // If servers are still loading, autoConnect stays true and the onResponse handler performs
        // the click instead.
        if (servers.size() > 0 && autoConnect) {
            autoConnect = false;
            smartConnectButton.performClick();
        }
    }
}
