/*
 * Runs the first start, the registration wizard, the PIN login and the call buttons under
 * Robolectric against a fresh test backend for each test. Helpers set NFC state, walk from the
 * welcome screen to wizard step W1, fill the partner form, pick list rows and press Next, while
 * back() passes a child screen's result to its parent because the framework does not do this by
 * itself here. The tests check the screens, and they also call the server API directly to confirm
 * rights, login, deletion and prior registration. A terminal's secret is stored under its PIN, so
 * login and deletion checks depend on the PIN set during registration.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;

import cz.mibebex.hash.Hash;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.Permission;
import cz.quatano.trc.api.model.ReqDeviceAdminReg;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.fragment.registration.W2ChooseBranchFragment;
import cz.quatano.trc.fragment.registration.WelcomeFragment;
import cz.quatano.trc.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Start;
import stub.backend.Backend;

/** The first start, the registration wizard, the PIN login and the call buttons. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The device has NFC hardware, switched on or off. */
    private static void nfc(boolean enabled) {
        // Declares NFC hardware first, so the app finds an adapter whose on/off state the next
        // line sets.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /** Taps the row of the screen's list that shows the text. */
    private static void pick(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        // Searches only the rows currently laid out and taps the first whose text contains the
        // given text; if none matches, the assertion error below fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Start.text(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // Runs pending main-looper work so that whatever the click starts is in place
                // before the caller continues.
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits until the child screen finishes and hands its result to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        Host.waitFor(child::isFinishing);
        // Passes the child's result back to the parent by hand, including the child's result code
        // and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.idle();
    }

    /** Presses the wizard's Next button, which must be enabled. */
    private static void next(Activity activity) {
        // Fails before the click if the current step has disabled Next, instead of letting the
        // click do nothing.
        assertTrue(activity.findViewById(R.id.next_button).isEnabled());
        Host.click(activity, R.id.next_button);
    }

    /** Welcome (NFC on) → Terms of use → W1: returns W1's activity. */
    private static Activity w1() {
        // NFC on keeps the welcome screen from opening the NFC-off dialog on Next.
        nfc(true);
        Activity welcome = Host.launch(MainActivity.class, null);
        Host.click(welcome, R.id.next);
        Activity terms = Host.next(welcome);
        Host.click(terms, R.id.button_next);
        return Host.next(terms);
    }

    /** Types the partner's IČO, code and PIN into W1 and sends them. */
    private static void partner(Activity w1, String vatId, String triCode, String pin) {
        Host.type(w1, R.id.ico, vatId);
        Host.type(w1, R.id.partner_code, triCode);
        Host.type(w1, R.id.partner_pin, pin);
        next(w1);
    }

    /** The screen's call button opens the dialler with the digits of its label. */
    private static void dials(Activity activity) {
        // Empties the queue of started activities, so the next one read is the one the call button
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts
        }
        Host.click(activity, R.id.call_button);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Compares the number part of the dial URI.
        assertEquals("+420000000000", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void registersTerminalAndAdminForStoreWithoutAdmin() {
        nfc(false);
        Activity welcome = Host.launch(MainActivity.class, null);
        Host.click(welcome, R.id.next);
        // With NFC off, Next shows a warning that offers the NFC settings.
        Host.waitForText(welcome, "NFC is off. Turn it on to take payments.");
        assertTrue(Host.screen(welcome).contains("NFC settings"));
        Host.press(DialogAction.NEGATIVE);
        // The negative button opens the system NFC settings; the positive one, pressed below,
        // continues to the terms screen.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
        Host.click(welcome, R.id.next);
        Host.press(DialogAction.POSITIVE);
        Activity terms = Host.next(welcome);
        Host.click(terms, R.id.button_next);
        Activity w1 = Host.next(terms);
        partner(w1, "12345678", "BNR", "1234");
        Host.waitForText(w1, "Bistro Nadrazi");
        pick(w1, "Bistro Nadrazi");
        next(w1);
        Host.type(w1, R.id.email, "admin@nadrazi.example");
        Host.type(w1, R.id.password, "Heslo456");
        Host.type(w1, R.id.password2, "Heslo456");
        next(w1);
        Host.type(w1, R.id.pin, "2468");
        Host.type(w1, R.id.pin2, "2468");
        next(w1);
        // The last wizard step on W1 starts the next screen only after the backend answers, so the
        // test waits for that start.
        Host.waitFor(() -> shadowOf(w1).peekNextStartedActivity() != null);
        Activity w5 = Host.next(w1);
        assertTrue(Host.screen(w5).contains(App.getInstance().deviceLogin.getTerminalId()));
        next(w5);
        Activity w6 = Host.next(w5);
        Host.clickText(w6, "Add waiter");
        Activity add = Host.next(w6);
        Host.type(add, R.id.mWaiterName, "Eva");
        Host.click(add, R.id.mNext);
        // Each added waiter comes back to W6 through back(), which is what adds it to the list.
        back(w6, add);
        Host.clickText(w6, "Add waiter");
        add = Host.next(w6);
        Host.type(add, R.id.mWaiterName, "Karel");
        Host.click(add, R.id.mNext);
        back(w6, add);
        pick(w6, "Karel");
        Activity edit = Host.next(w6);
        Host.type(edit, R.id.mWaiterName, "Karel Novak");
        Host.click(edit, R.id.mNext);
        back(w6, edit);
        // The list keeps the order in which waiters were added and shows the edited name.
        assertTrue(Host.screen(w6).contains("Eva\n  AppCompatTextView: Karel Novak\n"));
        next(w6);
        ((CompoundButton) w6.findViewById(R.id.permissions_reverse)).setChecked(true);
        next(w6);
        Host.waitFor(() -> shadowOf(w6).peekNextStartedActivity() != null);
        Activity home = Host.next(w6);
        assertTrue(home instanceof HomeActivity && Host.screen(home).contains("0 CZK"));
        DeviceLogin login = App.getInstance().deviceLogin;
        long nonce = login.newNonce();
        Permission rights = ApiUtils.server().getPermissions(login.getToken(),
                Utils.computeSha256(Hash.hash("Heslo456"), nonce, Prefs.getDeviceId()), nonce);
        // Only reversal was granted, so statement rights stay off.
        assertTrue(rights.isReversal() && !rights.isStatement());
        assertEquals(login.getTerminalId(), ApiUtils.server().login(
                new ReqDeviceLogin(Prefs.loadSecret("2468"), Prefs.getDeviceId())).getTerminalId());
    }

    @Test
    public void registersSecondTerminalForStoreWithAdmin() {
        Activity w1 = w1();
        partner(w1, "12345678", "BNR", "1234");
        Host.waitForText(w1, "Bistro Na Rohu");
        pick(w1, "Dlouha 12");
        next(w1);
        Host.type(w1, R.id.password, "Spatne1");
        next(w1);
        EditText password = w1.findViewById(R.id.password);
        Host.waitFor(() -> password.getError() != null);
        // The first wrong admin password leaves two attempts.
        assertEquals("Wrong password. Attempts left: 2", password.getError().toString());
        Host.clickText(w1, "Forgot password?");
        Host.waitForText(w1, "Send a new password to admin@bistro.example?");
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(w1, "A new password has been sent.");
        Host.press(DialogAction.POSITIVE);
        // The backend records the reset mail, so the test reads the new password from it instead
        // of from the screen.
        assertEquals("admin@bistro.example", backend.resetMails().get(0).to);
        Host.type(w1, R.id.password, backend.resetMails().get(0).password);
        next(w1);
        Host.waitFor(() -> w1.findViewById(R.id.pin2) != null);
        Host.type(w1, R.id.pin, "2468");
        Host.type(w1, R.id.pin2, "2468");
        next(w1);
        Host.waitFor(() -> shadowOf(w1).peekNextStartedActivity() != null);
        Activity w5 = Host.next(w1);
        assertTrue(Host.screen(w5).contains(App.getInstance().deviceLogin.getTerminalId()));
        next(w5);
        // A store that already has an admin skips the waiter and rights steps and goes straight to
        // the home screen.
        assertTrue(Host.next(w5) instanceof HomeActivity);
    }

    @Test
    public void pinLoginWithStoredSecret() {
        Activity home = Host.loggedIn();
        assertTrue(home instanceof HomeActivity);
        Adapter waiters = ((Spinner) home.findViewById(R.id.payment_spinner)).getAdapter();
        assertEquals("Jana Petr", waiters.getItem(0) + " " + waiters.getItem(1));

        DeviceLogin login = App.getInstance().deviceLogin;
        // Clearing the login forces MainActivity below to ask for the PIN.
        App.getInstance().setDeviceLogin(null);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the help the home screen opened on first use
        }
        Activity main = Host.launch(MainActivity.class, null);
        Host.keys(main, "9999");
        Host.waitForText(main, "Wrong PIN. Attempts left: 2");
        Host.press(DialogAction.POSITIVE);
        Host.keys(main, "9998");
        Host.waitForText(main, "Wrong PIN. Attempts left: 1");
        Host.press(DialogAction.POSITIVE);
        Host.keys(main, "9997");
        // The third wrong PIN locks entry for 60 s, and the keyboard is disabled.
        Host.waitForText(main, "Try again in 60 s.");
        Host.press(DialogAction.POSITIVE);
        assertFalse(main.findViewById(R.id.keyboard).isEnabled());

        long nonce = login.newNonce();
        // Deleting the terminal on the server makes the next correct PIN fail to log in.
        ApiUtils.server().terminalDelete(login.getToken(),
                Utils.computeSha256(Hash.hash("Heslo123"), nonce, Prefs.getDeviceId()), nonce, login.getTerminalId());
        Activity again = Host.launch(MainActivity.class, null);
        Host.keys(again, Host.PIN);
        Host.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // A login for a deleted terminal wipes the stored secret and sends the user back to the
        // welcome screen.
        assertFalse(Prefs.hasSecret());
        assertTrue(Host.shown(Host.next(again)) instanceof WelcomeFragment);
    }

    @Test
    public void callButtonsOpenTheDialler() {
        Activity w1 = w1();
        // W1's call button works both before and after the partner details are sent, and so does
        // the home screen's.
        dials(w1);
        partner(w1, "12345678", "BNR", "1234");
        Host.waitForText(w1, "Bistro Nadrazi");
        dials(w1);
        dials(Host.loggedIn());
    }

    @Test
    public void wizardRefusesWrongInput() {
        Activity w1 = w1();
        partner(w1, "12345678", "BNR", "4321");
        // A wrong partner PIN counts down attempts.
        Host.waitForText(w1, "Wrong details. Attempts left: 2");
        Host.press(DialogAction.POSITIVE);
        partner(w1, "99999999", "BNR", "1234");
        // An unknown company number fails registration without using up an attempt on the details
        // that come next.
        Host.waitForText(w1, "Registration failed.");
        Host.press(DialogAction.POSITIVE);
        partner(w1, "12345678", "BNR", "1234");
        Host.waitForText(w1, "Bistro Nadrazi");
        pick(w1, "Bistro Nadrazi");
        next(w1);

        EditText password2 = w1.findViewById(R.id.password2);
        Host.type(w1, R.id.email, "admin@nadrazi.example");
        Host.type(w1, R.id.password, "Heslo456");
        Host.type(w1, R.id.password2, "Heslo457");
        next(w1);
        // Mismatched passwords are checked before the e-mail format, so the second field gets the
        // error first.
        assertEquals("The passwords do not match.", password2.getError().toString());
        Host.type(w1, R.id.email, "admin.nadrazi.example");
        Host.type(w1, R.id.password2, "Heslo456");
        next(w1);
        assertEquals("Enter a valid e-mail address.", ((EditText) w1.findViewById(R.id.email)).getError().toString());
        Host.type(w1, R.id.email, "admin@nadrazi.example");
        next(w1);

        EditText pin = w1.findViewById(R.id.pin);
        Host.type(w1, R.id.pin, "1234");
        Host.type(w1, R.id.pin2, "1234");
        next(w1);
        // The PIN screen refuses a simple PIN before it checks whether the two PINs match.
        assertEquals("This PIN is too simple. Choose another.", pin.getError().toString());
        Host.type(w1, R.id.pin, "2468");
        Host.type(w1, R.id.pin2, "2469");
        next(w1);
        assertEquals("The PINs do not match.", ((EditText) w1.findViewById(R.id.pin2)).getError().toString());

        // the device already stands as a terminal of another store
        ApiUtils.server().terminalRegister(new ReqDeviceAdminReg("admin@kantyna.example", Hash.hash("Tajne123"),
                Prefs.getDeviceId(), 201, new ReqRegister("87654321", "KAN", "5678")));
        Host.type(w1, R.id.pin2, "2468");
        next(w1);
        Host.waitForText(w1, "This device is already registered.");
        Host.press(DialogAction.POSITIVE);
        assertTrue(Host.screen(w1).contains("Wilsonova 8, Praha 2"));
        // After the refusal the wizard goes back to the branch choice and still shows the store's
        // addresses.
        assertTrue(Host.shown(w1) instanceof W2ChooseBranchFragment);
    }
}
