/*
 * Opens the speed-test screen from the list's button twice: while the backend runs it must show a
 * rate in bit/s, and once the backend is stopped it must show the failure text.
 */
package vpn.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import super_vpn.thunder_vpn.fast_vpn.turbo_vpn.unlimited.free_vpn.R;

public class SpeedTestActivityTest extends AppTest {

    @Test
    public void showsTheDownloadSpeedOrThatTheTestFailed() throws Exception {
        startBackend();
        listed(null).speedTestButton.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        TextView speed = build(SpeedTestActivity.class, open).setup().get().findViewById(R.id.speed_result);
        await(() -> speed.getText().toString().endsWith("bit/s"));
        // Accepts a shape such as "8.4 Mbit/s" or "950 bit/s". The text itself is the failure
        // message.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("[\\d.]+ [kMG]?bit/s"));

        backend.stop(0);
        backend = null;
        TextView failed = build(SpeedTestActivity.class, open).setup().get().findViewById(R.id.speed_result);
        // Waits for any change from the running text, not for the failed text itself, so the
        // assert below reports whatever appeared instead.
        await(() -> !failed.getText().toString().equals(app.getString(R.string.speed_test_running)));
        assertEquals(app.getString(R.string.speed_test_failed), failed.getText().toString());
    }
}
