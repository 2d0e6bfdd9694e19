/*
 * Feeds a ListView from a list that the activity owns and refills. Ordinary entries become server
 * rows showing ip, load, distance and an in-use mark. Entries flagged as ads become native ad
 * rows, drawn from an ad list that can be replaced separately. The two view types keep ListView
 * from handing one kind of row to the other for reuse.
 */
package vpn.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.b.a.a_2;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import de.blinkt.openvpn.core.VpnStatus;
import java.util.List;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;
import vpn.master.model.ProfileData;
import vpn.master.util.AppHelper;

/**
 * Server rows, and native ad rows for the ad placeholders.
 */
public class ServerAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProfileData> servers;
    /**
     * Not final because setNativeAds swaps the whole list; it must not be null, and an empty list
     * means no ad has loaded yet.
     */
    private List<UnifiedNativeAd> nativeAds;

    /** Keeps servers itself: the activity refills it and notifies. */
    public ServerAdapter(Context context, List<ProfileData> servers, List<UnifiedNativeAd> nativeAds) {
        this.context = context;
        this.servers = servers;
        this.nativeAds = nativeAds;
    }

    public void setNativeAds(List<UnifiedNativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType returns (0 and 1). With one type, an ad view could
        // come back as convertView for a server row, and findViewById(R.id.server_ip) would find
        // nothing there.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return servers.get(position).isAd() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileData server = servers.get(position);
        if (server.isAd()) {
            return adView(position, parent);
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.server_row, parent, false);
        // The load is rounded to a whole percent; for example, 45 users of capacity 100 give 45.0
        // and show 45.
        int load = Math.round(AppHelper.getLoadPercentage(server.getCapacity(), server.getUsers()));
        ((TextView) row.findViewById(R.id.server_ip)).setText(server.getIp());
        ((TextView) row.findViewById(R.id.server_load)).setText(context.getString(R.string.server_load, load));
        ((TextView) row.findViewById(R.id.server_distance))
                .setText(context.getString(R.string.server_distance, server.getDistance()));
        // The mark needs both an active tunnel and a match with the ip that a_2.b returns for
        // last_connected, so a stale ip shows nothing once the VPN is down.
        boolean inUse = VpnStatus.isVPNActive() && server.getIp().equals(a_2.b("last_connected", ""));
        row.findViewById(R.id.server_in_use).setVisibility(inUse ? View.VISIBLE : View.GONE);
        return row;
    }

    /** An empty view until an ad has loaded; an ad follows every 7th server, so the ad rows take turns. */
    private View adView(int position, ViewGroup parent) {
        if (nativeAds.isEmpty()) {
            return new View(context);
        }
        // Ad rows sit at positions 7, 15, 23 and so on, so position / 8 numbers them 0, 1, 2. The
        // modulo reuses ads when there are fewer ads than rows; with 2 ads, the rows at 7, 15 and
        // 23 get ads 0, 1 and 0.
        UnifiedNativeAd ad = nativeAds.get(position / 8 % nativeAds.size());
        // A fresh view is inflated every time instead of reusing convertView.
        UnifiedNativeAdView view = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_unified, parent, false);
        view.setHeadlineView(bind(view, R.id.ad_headline, ad.getHeadline()));
        view.setBodyView(bind(view, R.id.ad_body, ad.getBody()));
        view.setCallToActionView(bind(view, R.id.ad_call_to_action, ad.getCallToAction()));
        view.setNativeAd(ad);
        return view;
    }

    /** Shows text in the view with this id, hidden when text is null. */
    private static View bind(View root, int id, String text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }
}
