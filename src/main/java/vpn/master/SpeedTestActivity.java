/*
 * Shows a one-shot download speed. onCreate marks the result as running and starts a background
 * thread. That thread reads the speed_test_url resource to its end, turns the byte count and
 * elapsed time into bytes per second, and posts either the formatted rate or a failure text back
 * to the UI thread.
 */
package vpn.master;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import de.blinkt.openvpn.core.OpenVPNService;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

/**
 * Downloads the speed_test_url once and shows the speed.
 */
public class SpeedTestActivity extends AppCompatActivity {
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        result = findViewById(R.id.speed_result);
        result.setText(R.string.speed_test_running);
        String url = getString(R.string.speed_test_url);
        // Network I/O on the main thread throws NetworkOnMainThreadException, so the download gets
        // its own thread.
        new Thread(() -> measure(url)).start();
    }

    /** Runs off the main thread: times the whole download with the JVM clock. */
    private void measure(String url) {
        long start = System.nanoTime();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            long bytes = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes += n;
            }
            // For example, 4,000,000 bytes in 2,000,000,000 ns give 4,000,000 × 10^9 / 2×10^9 =
            // 2,000,000 bytes per second; multiplying before dividing keeps the sub-second
            // precision.
            long bytesPerSecond = bytes * 1_000_000_000L / (System.nanoTime() - start);
            runOnUiThread(() -> result.setText(
                    OpenVPNService.humanReadableByteCount(bytesPerSecond, true, getResources())));
        } catch (IOException e) {
            Log.e("731my:speedtest", "download failed", e);
            runOnUiThread(() -> result.setText(R.string.speed_test_failed));
        }
    }
}
