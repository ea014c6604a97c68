/*
 * Robolectric tests of where MainActivity sends the user by the device's state: Welcome with
 * permission requests on a fresh install, the PIN login once a secret is stored, and on to
 * HomeActivity when a login is live. A Backend from Host runs for each test and is stopped after
 * it. The last test also checks that the home screen's menu button opens and closes the drawer and
 * that the transactions item opens the list in a NoBarActivity.
 */
package cz.quatano.trc;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.util.Arrays;

import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.activity.NoBarActivity;
import cz.quatano.trc.fragment.menu.MenuFragment;
import cz.quatano.trc.fragment.payment.PaymentFragment;
import cz.quatano.trc.fragment.registration.PinLoginFragment;
import cz.quatano.trc.fragment.registration.WelcomeFragment;
import cz.quatano.trc.fragment.transactions.TransactionsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** With location granted and storage not, the start asks for the storage and phone permissions. */
    @Test
    public void newInstallShowsWelcome() {
        // Location granted and storage denied decide the requested set: storage read and write
        // plus phone state, without location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        Activity main = Host.launch(MainActivity.class, null);
        assertTrue(Host.shown(main) instanceof WelcomeFragment);
        // Compared element by element, so the order of the request matters as well as its content.
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void storedSecretShowsPinLogin() {
        // Only a secret is stored and nothing logs in, so the start stops at the PIN prompt.
        Prefs.storeSecret("secret", Host.PIN);
        assertTrue(Host.shown(Host.launch(MainActivity.class, null)) instanceof PinLoginFragment);
    }

    @Test
    public void loggedInDeviceGoesHomeWithMenuInDrawer() {
        Activity home = Host.loggedIn();
        assertTrue(home instanceof HomeActivity);
        assertTrue(Host.shown(home) instanceof PaymentFragment);
        assertTrue(((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_menu) instanceof MenuFragment);

        Activity main = Host.launch(MainActivity.class, null);
        // With a live login the start does not stay on screen: it finishes and forwards to
        // HomeActivity.
        assertTrue(main.isFinishing());
        assertTrue(Host.next(main) instanceof HomeActivity);
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawer() {
        Activity home = Host.loggedIn();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The bitmap below takes the decor view's size, so each draw covers the whole window.
        View screen = home.getWindow().getDecorView();
        // Robolectric draws no frames, and the drawer slides as it is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        shadowOf(home).clickMenuItem(android.R.id.home);
        // Each poll draws one frame and so moves the slide on; the close waits until the drawer is
        // not visible at all, not just no longer open.
        Host.waitFor(() -> { screen.draw(canvas); return drawer.isDrawerOpen(GravityCompat.START); });
        shadowOf(home).clickMenuItem(android.R.id.home);
        Host.waitFor(() -> { screen.draw(canvas); return !drawer.isDrawerVisible(GravityCompat.START); });
        // The menu button only toggles the drawer, so home must not finish.
        assertTrue(!home.isFinishing());

        Host.click(home, R.id.transactions);
        Activity list = Host.next(home);
        assertTrue(list instanceof NoBarActivity && Host.shown(list) instanceof TransactionsFragment);
    }
}
