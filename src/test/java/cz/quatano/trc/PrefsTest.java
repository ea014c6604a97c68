/*
 * Checks the secret store in Prefs: before anything is stored it returns null, a stored secret
 * comes back only with the seed it was stored under, a different seed does not return it, and
 * clearing removes it.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void secretComesBackOnlyWithItsSeed() {
        // Confirms the app instance is the application Robolectric created for this test before
        // any Prefs call runs.
        assertSame(App.getInstance(), RuntimeEnvironment.getApplication());
        assertNull(Prefs.loadSecret("1357"));

        Prefs.storeSecret("terminal-secret", "1357");

        assertEquals("terminal-secret", Prefs.loadSecret("1357"));
        // assertNotEquals also passes if a wrong seed gives null rather than another string.
        assertNotEquals("terminal-secret", Prefs.loadSecret("2468"));
        Prefs.clearSecret();
        assertNull(Prefs.loadSecret("1357"));
    }
}
