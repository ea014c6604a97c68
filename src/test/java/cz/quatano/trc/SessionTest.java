/*
 * Robolectric tests of how the app ends or keeps a terminal session: an HTTP 401 or 405 answer, an
 * HTTP error page without JSON, an expired login, the admin login, low battery and the backend's
 * minimum and latest version codes. Each test gets a Backend from Host in setUp and stops it in
 * tearDown, so no test sees another's server. Most tests start from home(), change the server's
 * state through the app's own API calls or the backend's fields, then drive the screens and assert
 * where the app lands and whether the login and the stored secret survive.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;

import cz.mibebex.hash.Hash;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.activity.PaymentActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.fragment.registration.PinLoginFragment;
import cz.quatano.trc.fragment.registration.WelcomeFragment;
import cz.quatano.trc.utils.Utils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RetrofitError;
import stub.backend.Backend;

/**
 * Login housekeeping (401/405 answers, login expiry, the admin session, low-battery warnings) and
 * the update prompt of the backend's version policy.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The exact data string storeLink requires of the view intent that Update starts.
     */
    private static final String STORE = "market://details?id=cz.quatano.trc";

    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so the server a test got from Host.backend() never
        // outlives it.
        backend.stop();
    }

    /** The home screen of a fresh login, the help of the first start closed. */
    private static Activity home() {
        Activity home = Host.loggedIn();
        // Finishing the queued help screen lets the next Host.next(home) return what the test
        // itself opens.
        Host.next(home).finish();
        return home;
    }

    /** The device's sticky battery broadcast, as it sends it when the level changes (not charging). */
    private static void battery(int level) {
        // Being sticky, the reading also reaches receivers registered later, such as a home screen
        // built after the call. Scale 100 makes the level a percentage, so battery(15) means 15 %.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Lets the app's receivers handle the broadcast before the caller asserts on the screen.
        Host.idle();
    }

    /** The store page the activity opened last (Update pressed). */
    private static Intent storeLink(Activity activity) {
        // Started intents are queued; the loop drops those that are not ACTION_VIEW and stops at
        // the first view intent, or at null, which then fails the assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(STORE, intent.getDataString());
        return intent;
    }

    /** A 401 (the session replaced by another login) logs out to the start; the secret stays: PIN login. */
    @Test
    public void unauthorizedLogsOutToPinLogin() {
        Activity home = home();
        // A second login with the same stored secret and device id, made through the app's own
        // API, replaces the session on the server, so the token the app holds gets 401 on its next
        // call.
        ApiUtils.server().login(new ReqDeviceLogin(Prefs.loadSecret(Host.PIN), Prefs.getDeviceId()));
        Host.click(home, R.id.report);
        Activity statement = Host.next(home);
        // The report screen's first call meets the 401; waitFor polls until the screen finishes.
        Host.waitFor(() -> statement.isFinishing());
        assertFalse(App.getInstance().isDeviceLoggedIn());
        // Unlike the 405 case below, the secret survives, which is why the start shows the PIN
        // login and not Welcome.
        assertTrue(Prefs.hasSecret());
        assertTrue(Host.shown(Host.next(statement)) instanceof PinLoginFragment);
    }

    /**
     * An HTTP error with an HTML page (a proxy's) instead of the server's JSON shows the reason
     * phrase; after Back on that dialog, the next error shows one again.
     */
    @Test
    public void httpErrorWithoutJsonShowsTheReason() {
        Activity home = home();
        Host.click(home, R.id.report);
        Activity statement = Host.next(home);
        Host.waitForText(statement, "Current statement");
        // From here the backend answers with this status and no JSON body, so the dialog text can
        // only come from the status's reason phrase.
        backend.proxyError = 502;
        ExpandableListView groups = statement.findViewById(android.R.id.list);
        groups.expandGroup(0); // loads its waiters
        Host.waitForText(statement, "Request failed: Bad Gateway");
        // Back closes the first dialog, and ShadowDialog.reset() clears Robolectric's record of
        // it, so the second match has to come from a newly shown dialog.
        Host.dialog().onBackPressed();
        Host.idle();
        ShadowDialog.reset();
        groups.expandGroup(1);
        Host.waitForText(statement, "Request failed: Bad Gateway");
    }

    /** A 405 (the terminal deleted) also forgets the secret: registration again from Welcome. */
    @Test
    public void deletedTerminalForgetsTheSecret() {
        Activity home = home();
        DeviceLogin login = App.getInstance().deviceLogin;
        // The admin password goes out as a SHA-256 over its hash, a fresh nonce and the device id;
        // deleting the terminal on the server makes the app's next call answer 405.
        long nonce = login.newNonce();
        ApiUtils.server().terminalDelete(login.getToken(),
                Utils.computeSha256(Hash.hash("Heslo123"), nonce, Prefs.getDeviceId()), nonce, login.getTerminalId());
        // Opening the admin settings is the next call that reaches the server, and it meets the
        // 405.
        Host.click(home, R.id.admin);
        ((EditText) Host.dialog().findViewById(R.id.password)).setText("Heslo123");
        Host.press(DialogAction.POSITIVE);
        Host.waitFor(() -> home.isFinishing());
        assertFalse(App.getInstance().isDeviceLoggedIn());
        assertFalse(Prefs.hasSecret());
        assertTrue(Host.shown(Host.next(home)) instanceof WelcomeFragment);
    }

    /** A login whose expiration has passed logs out on the next resume (here: opening About). */
    @Test
    public void expiredLoginLogsOutOnResume() throws Exception {
        Activity home = home();
        // Reflection sets the private field to one millisecond before now, so the login counts as
        // expired without waiting.
        Field expiration = DeviceLogin.class.getDeclaredField("expiration"); // 12 h later
        expiration.setAccessible(true);
        expiration.setLong(App.getInstance().deviceLogin, System.currentTimeMillis() - 1);
        Host.click(home, R.id.about);
        Activity about = Host.next(home);
        // Asserted without waitFor: the logout already happened while About was started, with no
        // server round trip.
        assertTrue(about.isFinishing());
        assertFalse(App.getInstance().isDeviceLoggedIn());
        assertTrue(Host.shown(Host.next(about)) instanceof PinLoginFragment);
    }

    /** The admin session opened for the settings is ended (DELETE /admin) when the amount screen starts. */
    @Test
    public void amountScreenEndsTheAdminLogin() {
        Activity home = home();
        Host.click(home, R.id.admin);
        ((EditText) Host.dialog().findViewById(R.id.password)).setText("Heslo123");
        Host.press(DialogAction.POSITIVE);
        // The settings activity starts only after the password is accepted, so its arrival marks
        // the admin login as done.
        Host.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Read before HomeActivity starts, because ending the session replaces adminLogin with an
        // EmptyAdminLogin.
        String adminToken = App.getInstance().adminLogin.getAdminToken();
        Host.next(home).finish(); // the settings
        Host.launch(HomeActivity.class, null);
        Host.waitFor(() -> App.getInstance().adminLogin instanceof App.EmptyAdminLogin);
        try {
            // The old admin token must now get 401 from the server. The AssertionError is not a
            // RetrofitError, so the catch cannot swallow it.
            ApiUtils.server().getRbState(adminToken, App.getInstance().deviceLogin.newNonce());
            throw new AssertionError("the admin session is still open");
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
    }

    /**
     * Below 20 % and not charging: a warning at the start and when the level falls under 20 %;
     * below 10 % no payment starts; at 10 % it starts.
     */
    @Test
    public void lowBatteryWarnings() {
        // Set before home() so the app sees an enabled NFC reader when it builds the screen and
        // the payment at 10 % can start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // Sent before home(), the 15 % reading is what the home screen finds on start, giving the
        // first warning.
        battery(15);
        Activity home = home();
        Host.waitForText(home, "The battery is low. Connect the charger.");
        Host.press(DialogAction.POSITIVE);

        // A rise to 25 % must show nothing; the fall to 19 % then crosses 20 % downward and must
        // warn again.
        battery(25);
        assertFalse(Host.screen(home).contains("The battery is low."));
        battery(19);
        Host.waitForText(home, "The battery is low. Connect the charger.");
        Host.press(DialogAction.POSITIVE);

        // At 9 % the payment is refused with its own dialog and no activity starts; at exactly 10
        // % it goes through, so the limit is below 10, not at it.
        battery(9);
        Host.keys(home, "50");
        Host.click(home, R.id.payment_next);
        Host.waitForText(home, "The battery is too low to take a payment. Connect the charger.");
        Host.press(DialogAction.POSITIVE);
        assertNull(shadowOf(home).getNextStartedActivity());
        battery(10);
        Host.click(home, R.id.payment_next);
        assertTrue(Host.next(home) instanceof PaymentActivity);
    }

    /**
     * A session call answering 412 opens the mandatory dialog, and declining it logs out to the
     * start; there the PIN login answers 412 too: Update opens the app's store page, and coming
     * back from the store leads to the start again.
     */
    @Test
    public void minimumVersionAboveTheAppForcesTheUpdate() {
        Activity home = home();
        // Once the backend's minimum version code is raised, the session call made by the report
        // screen answers 412.
        backend.minVersionCode = 422;
        Host.click(home, R.id.report);
        Activity statement = Host.next(home);
        Host.waitForText(statement, "This version is no longer supported. Update the app to continue.");
        // Back must leave the mandatory dialog open; only its buttons close it.
        Host.dialog().onBackPressed(); // not to be dismissed
        assertTrue(Host.dialog().isShowing());
        Host.press(DialogAction.NEGATIVE);
        assertFalse(App.getInstance().isDeviceLoggedIn());
        assertTrue(statement.isFinishing());
        Activity start = Host.next(statement);
        assertTrue(start instanceof MainActivity);

        // The PIN login is a fresh server call, so it meets the same 412 and shows the dialog
        // again, now on the start screen.
        Host.keys(start, Host.PIN);
        Host.waitForText(start, "This version is no longer supported.");
        Host.press(DialogAction.POSITIVE);
        // Handing back RESULT_CANCELED for the store intent acts as a return from the store
        // without an update; the start then finishes and opens a new MainActivity.
        shadowOf(start).receiveResult(storeLink(start), Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());
        assertTrue(Host.next(start) instanceof MainActivity);
    }

    /** A login with newVersion offers the update once; Update opens the store page, the session stays. */
    @Test
    public void newVersionOffersTheUpdateOnce() {
        // Set before the login, so the login's answer carries the newer version and home offers
        // the update as it opens.
        backend.latestVersionCode = 422;
        Activity home = Host.loggedIn();
        Host.waitForText(home, "A new version is available.");
        Host.press(DialogAction.POSITIVE);
        storeLink(home);

        // With the first offer cleared from Robolectric's record, a second HomeActivity taken
        // through pause, stop, start and resume must show no dialog at all.
        ShadowDialog.reset();
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        again.pause().stop().start().resume();
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Pressing Update keeps the session, unlike declining the 412 dialog.
        assertTrue(App.getInstance().isDeviceLoggedIn());
    }
}
