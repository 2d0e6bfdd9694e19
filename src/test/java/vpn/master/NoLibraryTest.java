/*
 * Checks the list screen's fallback when its native library cannot load: during create alone, it
 * opens the store page and finishes.
 */
package vpn.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Runs in a JVM whose library path lacks libapp (see the pom). */
public class NoLibraryTest extends AppTest {

    @Test
    public void withoutItsLibraryTheListSendsToTheStoreAndFinishes() throws Exception {
        ServerListActivity list = launch(null).create().get();
        assertTrue(list.isFinishing());
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
