package cz.quatano.trc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.fragment.menu.MenuFragment;
import cz.quatano.trc.fragment.payment.PaymentFragment;
import cz.quatano.trc.fragment.registration.PinLoginFragment;
import cz.quatano.trc.fragment.registration.WelcomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/** The start routes by the device's state: new install, registered terminal, logged-in terminal. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Object shown(Activity activity) {
        return ((BaseFragmentActivity) activity).getCurrentFragment();
    }

    @Test
    public void newInstallShowsWelcome() {
        assertTrue(shown(Host.launch(MainActivity.class, null)) instanceof WelcomeFragment);
    }

    @Test
    public void storedSecretShowsPinLogin() {
        Prefs.storeSecret("secret", Host.PIN);
        assertTrue(shown(Host.launch(MainActivity.class, null)) instanceof PinLoginFragment);
    }

    @Test
    public void loggedInDeviceGoesHomeWithMenuInDrawer() {
        Activity home = Host.loggedIn();
        assertTrue(home instanceof HomeActivity);
        assertTrue(shown(home) instanceof PaymentFragment);
        assertTrue(((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_menu) instanceof MenuFragment);

        Activity main = Host.launch(MainActivity.class, null);
        assertTrue(main.isFinishing());
        assertTrue(Host.next(main) instanceof HomeActivity);
    }
}
