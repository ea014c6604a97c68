/*
 * Drives the admin area through the app's own screens, against a backend started fresh for each
 * test. It covers the admin dialog from the home menu, its attempt counter and lockout, and each
 * settings row along with the backend state that row changes. The helpers run in a fixed order:
 * settings() logs in from home and returns the settings activity, row() opens a row on it, and
 * waiter() or the form fields finish that row's screen. Many tests then check the effect somewhere
 * else: a new login, a prompt on home, a direct API read or the payment spinner.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import cz.mibebex.hash.Hash;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.activity.MainActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.api.model.ReqDeviceReg;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.fragment.settings.SettingsFragment;
import cz.quatano.trc.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;
import stub.backend.Backend;

/** The admin settings: the admin login from the menu, the settings rows and what they change. */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest {

    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's registrations,
     * logins or mails.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Types the password into the admin dialog in front and presses Log in. */
    private static void enter(String password) {
        ((EditText) Host.dialog().findViewById(R.id.password)).setText(password);
        // Pressing the button only sends the password; the answer arrives later, which is why
        // dialogError() waits for it.
        Host.press(DialogAction.POSITIVE);
    }

    /** The error shown on the admin dialog's password field, once the backend answered. */
    private static String dialogError() {
        EditText field = (EditText) Host.dialog().findViewById(R.id.password);
        Host.waitFor(() -> field.getError() != null);
        String error = field.getError().toString();
        // Clearing the error makes the next dialogError() on the same field wait for the new
        // answer instead of returning this one at once, as the lockout test needs after each
        // attempt.
        field.setError(null);
        return error;
    }

    /** Menu → Admin → the password → the settings list. */
    private static Activity settings(Activity home, String password) {
        // Drains every activity home has already started, so the peek below can only see the one
        // the admin login starts; the call in the condition does the work.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // e.g. the help screen of the first start
        }
        Host.click(home, R.id.admin);
        enter(password);
        // The settings activity is started only after the background login is accepted.
        Host.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity settings = Host.next(home);
        assertTrue(Host.shown(settings) instanceof SettingsFragment);
        return settings;
    }

    /** Taps the row of the list on screen that shows the title; "Access" expands to its children. */
    private static void row(Activity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        // Every title not found in this string expands group 2 before the search, so "Access" and
        // "PIN" expand it and "Waiters" does not; it is a substring check, so any part of a group
        // title also counts as one. A plain ListView is never expanded.
        if (list instanceof ExpandableListView && !"Waiters Permissions Terminals".contains(title)) {
            ((ExpandableListView) list).expandGroup(2);
        }
        // scroll() always returns false, so it only moves the list on between polls; the wait ends
        // when find() sees the row, or fails after waitFor's 15 s.
        Host.waitFor(() -> find(list, title) != null || scroll(list));
        View row = find(list, title);
        // The position comes from the row view itself, so it stays right after scrolling has
        // changed which items are laid out.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Host.idle();
    }

    /** Scrolls the list on by a screen, round to its top at the end. */
    private static boolean scroll(ListView list) {
        // Selects the item after the last one laid out and wraps to the top: with 8 items and item
        // 5 last visible it selects 6, and once item 7 is last, (7 + 1) % 8 selects 0. Math.max
        // keeps an empty list from dividing by zero.
        list.setSelection((list.getLastVisiblePosition() + 1) % Math.max(1, list.getCount()));
        return false;
    }

    private static View find(ListView list, String title) {
        // Only the children laid out now are searched, which is why row() scrolls between tries.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            // A prefix match, so the title also finds a row that adds text after it, and the first
            // laid-out match wins.
            if (text != null && text.getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String error(Activity activity, int field) {
        // Null while the field shows no error, so callers can poll it with waitFor.
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void adminLoginOpensSettings() {
        Activity home = Host.loggedIn();
        Host.click(home, R.id.admin);
        // A wrong-case password counts as a failed attempt, leaving two.
        enter("heslo123");
        assertEquals("Wrong password. Attempts left: 2", dialogError());
        // settings() opens a new dialog from the menu; one earlier failure does not stop the right
        // password.
        Host.dialog().dismiss();
        Activity settings = settings(home, "Heslo123");
        String screen = Host.screen(settings);
        // Only group titles are checked; Access is not expanded here.
        for (String title : new String[] {"Waiters", "Permissions", "Access", "Terminals"}) {
            assertTrue(screen, screen.contains(title));
        }
    }

    @Test
    public void adminDialogRefusesEmptyThenLocksOut() {
        Activity home = Host.loggedIn();
        Host.click(home, R.id.admin);
        // An empty password gets no error and keeps the dialog open, and it uses no attempt, since
        // the next wrong entry still leaves two.
        enter("");
        Host.idle();
        assertNull(((EditText) Host.dialog().findViewById(R.id.password)).getError());
        assertTrue(Host.dialog().isShowing());
        enter("x");
        assertEquals("Wrong password. Attempts left: 2", dialogError());
        enter("y");
        assertEquals("Wrong password. Attempts left: 1", dialogError());
        enter("z");
        // The third failure becomes the lockout; after it even the right password gets the same
        // message and the dialog stays.
        assertEquals("Too many attempts. Try again in 60 s.", dialogError());
        enter("Heslo123");
        assertTrue(dialogError().startsWith("Too many attempts."));
        assertTrue(Host.dialog().isShowing());
    }

    @Test
    public void changedPasswordAloneOpensSettings() {
        Activity home = Host.loggedIn();
        Activity settings = settings(home, "Heslo123");
        row(settings, "Password");
        Host.type(settings, R.id.password, "Nove4567");
        Host.type(settings, R.id.password2, "Nove4567");
        Host.click(settings, R.id.next_button);
        // Saving finishes the settings activity and starts home, so the next admin login runs from
        // a new home screen.
        Host.waitFor(settings::isFinishing);
        assertEquals("The password has been changed.", ShadowToast.getTextOfLatestToast());
        Activity home2 = Host.next(settings);
        assertTrue(home2 instanceof HomeActivity);
        Host.click(home2, R.id.admin);
        // The old password now counts as a wrong attempt.
        enter("Heslo123");
        assertEquals("Wrong password. Attempts left: 2", dialogError());
        Host.dialog().dismiss();
        // settings() asserts the settings fragment, so reaching it shows the new password alone is
        // enough.
        settings(home2, "Nove4567");
    }

    @Test
    public void changedPinAloneLogsIn() {
        Activity settings = settings(Host.loggedIn(), "Heslo123");
        row(settings, "PIN");
        Host.type(settings, R.id.pin_current, "9999");
        Host.type(settings, R.id.pin, "2468");
        Host.type(settings, R.id.pin2, "2468");
        Host.click(settings, R.id.next_button);
        // The wrong current PIN is answered in the background, hence the wait; the same screen
        // then accepts the right one.
        Host.waitFor(() -> error(settings, R.id.pin_current) != null);
        assertEquals("Wrong PIN. Attempts left: 2", error(settings, R.id.pin_current));
        Host.type(settings, R.id.pin_current, Host.PIN);
        Host.click(settings, R.id.next_button);
        // Unlike the password change, success goes back to the settings list in the same activity
        // instead of finishing it.
        Host.waitFor(() -> Host.shown(settings) instanceof SettingsFragment);
        assertEquals("The PIN has been changed.", ShadowToast.getTextOfLatestToast());

        // With the device login cleared, the new main screen has to log in by PIN, which tests the
        // changed PIN against the stored secret.
        App.getInstance().setDeviceLogin(null);
        Activity main = Host.launch(MainActivity.class, null);
        Host.keys(main, Host.PIN);
        Host.waitForText(main, "Wrong PIN. Attempts left: 2");
        // The old PIN fails and costs an attempt; its error dialog must be closed before more keys
        // reach the keypad.
        Host.press(DialogAction.POSITIVE);
        Host.keys(main, "2468");
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(Host.next(main) instanceof HomeActivity);
    }

    @Test
    public void changedEmailIsNamedInResetPrompt() {
        Activity home = Host.loggedIn();
        Activity settings = settings(home, "Heslo123");
        row(settings, "E-mail");
        // The form opens showing the admin's current address.
        assertTrue(Host.screen(settings).contains("admin@bistro.example"));
        Host.type(settings, R.id.email, "sef@bistro.example");
        Host.type(settings, R.id.email2, "sef@bistro.example");
        Host.click(settings, R.id.next_button);
        Host.waitFor(() -> Host.shown(settings) instanceof SettingsFragment);
        assertEquals("The e-mail has been changed.", ShadowToast.getTextOfLatestToast());

        Host.click(home, R.id.admin);
        // The neutral button of the admin dialog leads to the reset prompt, which names the
        // address now stored.
        Host.press(DialogAction.NEUTRAL);
        assertTrue(Host.screen(home).contains("Send a new password to sef@bistro.example?"));
    }

    @Test
    public void forgottenPasswordSendsReset() {
        Activity home = Host.loggedIn();
        Host.click(home, R.id.admin);
        // The same reset prompt, reached by the button's text.
        Host.clickText(home, "Forgot password");
        assertTrue(Host.screen(home).contains("Send a new password to admin@bistro.example?"));
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(home, "A new password has been sent.");
        // One mail to the admin address shows that confirming reached the backend once.
        assertEquals(1, backend.resetMails().size());
        assertEquals("admin@bistro.example", backend.resetMails().get(0).to);
    }

    /** GET /config/rights as the reversal reads it (no Pass), and GET /statement as the statement reads it. */
    private static boolean[] readBack() {
        // Both reads are synchronous API calls on the test thread with the device token; the
        // rights read also takes a new nonce.
        String token = App.getInstance().deviceLogin.getToken();
        return new boolean[] {
            ApiUtils.server().getPermissions(token, null, App.getInstance().deviceLogin.newNonce()).isReversal(),
            ApiUtils.server().statement(token).isAuthorizationNeeded()};
    }

    @Test
    public void permissionsLoadConfirmAndSave() {
        Activity settings = settings(Host.loggedIn(), "Heslo123");
        row(settings, "Permissions");
        SwitchCompat report = settings.findViewById(R.id.report);
        SwitchCompat reversal = settings.findViewById(R.id.reversal);
        // The switches stay disabled until the rights are loaded, so their states are checked only
        // after that.
        Host.waitFor(report::isEnabled);
        assertTrue(reversal.isChecked());
        assertFalse(report.isChecked());

        report.performClick();
        Host.idle();
        // Turning the report switch on asks first; declining leaves it off.
        assertTrue(Host.screen(settings).contains("Ask for the admin password whenever a statement is closed?"));
        Host.press(DialogAction.NEGATIVE);
        assertFalse(report.isChecked());

        report.performClick();
        Host.idle();
        Host.press(DialogAction.POSITIVE);
        // The switch is disabled while the save runs, so waiting for isEnabled waits for the save
        // to end.
        Host.waitFor(report::isEnabled);
        assertTrue(report.isChecked());
        // The reversal switch saves without a dialog.
        reversal.performClick();
        Host.idle();
        Host.waitFor(reversal::isEnabled);
        assertFalse(reversal.isChecked());
        // Read back from the backend: reversal is off, and the report switch is what set the
        // statement's authorization flag.
        boolean[] rights = readBack();
        assertFalse(rights[0]);
        assertTrue(rights[1]);
    }

    /** The waiter screen the list started: the name typed, the button pressed, its result handed back. */
    private static void waiter(Activity settings, String name, int button) {
        // The waiter screen is built from the intent the list started.
        Activity screen = Host.next(settings);
        if (name != null) {
            Host.type(screen, R.id.mWaiterName, name);
        }
        Host.click(screen, button);
        // Only deleting asks for confirmation, naming the waiter; the other buttons finish the
        // screen at once.
        if (button == R.id.mDeleteWaiter) {
            assertTrue(Host.screen(screen).contains("Delete the waiter Petr?"));
            Host.press(DialogAction.POSITIVE);
        }
        Host.waitFor(screen::isFinishing);
        // The two activities are built separately, so the result reaches the list only when it is
        // handed over here.
        shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.idle();
    }

    @Test
    public void waitersAddRenameDeleteReachPayment() {
        Activity settings = settings(Host.loggedIn(), "Heslo123");
        row(settings, "Waiters");
        ListView list = settings.findViewById(android.R.id.list);
        for (String name : new String[] {"Karel", "Lucie"}) {
            // Each add opens a new waiter screen from the list's add button.
            Host.click(settings, R.id.add_button);
            waiter(settings, name, R.id.mNext);
        }
        // Opening an existing row starts the same screen, which renames that waiter.
        row(settings, "Karel");
        waiter(settings, "Karel B.", R.id.mNext);
        row(settings, "Petr");
        waiter(settings, null, R.id.mDeleteWaiter);
        // The deleted row leaves the list only after the result is handled, so it is polled for.
        Host.waitFor(() -> find(list, "Petr") == null);
        assertEquals(4, list.getCount()); // with the add footer

        // A new home screen fills the payment spinner from the backend, so the rename and the
        // delete must show there.
        Spinner choice = (Spinner) Host.launch(HomeActivity.class, null).findViewById(R.id.payment_spinner);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < choice.getCount(); i++) {
            names.append(choice.getItemAtPosition(i)).append(',');
        }
        assertEquals("Jana,Karel B.,Lucie,", names.toString());
    }

    private static EditText email(LinearLayout rows, int row) {
        // Each row of the container holds one address field under R.id.text and its own delete
        // button.
        return rows.getChildAt(row).findViewById(R.id.text);
    }

    @Test
    public void statementEmailsEditAndSave() {
        Activity settings = settings(Host.loggedIn(), "Heslo123");
        row(settings, "Statement e-mails");
        LinearLayout rows = settings.findViewById(R.id.statement_emails);
        // The save button is enabled only once the saved addresses have loaded.
        Host.waitFor(() -> settings.findViewById(R.id.next_button).isEnabled());
        assertEquals("ucetni@bistro.example", email(rows, 0).getText().toString());
        email(rows, 1).setText("sef@bistro.example");
        email(rows, 2).setText("druhy(at)bistro.example");
        Host.click(settings, R.id.next_button);
        // An invalid address is caught on the device when saving: the error stays on that row and
        // the screen stays open.
        assertEquals("Enter a valid e-mail address.", email(rows, 2).getError().toString());
        email(rows, 2).setText("druhy@bistro.example");
        // Deleting the first row moves the others up, so after the save the two new addresses come
        // first.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        Host.idle();
        Host.click(settings, R.id.next_button);
        Host.waitFor(() -> Host.shown(settings) instanceof SettingsFragment);
        assertEquals("The changes have been saved.", ShadowToast.getTextOfLatestToast());

        row(settings, "Statement e-mails");
        Host.waitFor(() -> settings.findViewById(R.id.next_button).isEnabled());
        assertEquals("sef@bistro.example", email(rows(settings), 0).getText().toString());
        assertEquals("druhy@bistro.example", email(rows(settings), 1).getText().toString());
        // Three rows show for the two saved addresses.
        assertEquals(3, rows(settings).getChildCount());
    }

    private static LinearLayout rows(Activity activity) {
        // Looked up on each call instead of reusing the earlier reference, so the checks after
        // reopening read the rows the reopened screen shows.
        return activity.findViewById(R.id.statement_emails);
    }

    @Test
    public void terminalsDeleteAnotherDevice() {
        Activity home = Host.loggedIn();
        // The second terminal registers by the signed request Host.loggedIn uses, with a signature
        // over the password's hash, the nonce and the other device id.
        String passHash = Hash.hash("Heslo123");
        long nonce = System.currentTimeMillis();
        String sik = ApiUtils.server().terminalRegister(Utils.computeSha256(passHash, nonce, "other-device"), nonce,
                new ReqDeviceReg(passHash, "other-device", 101, new ReqRegister("12345678", "BNR", "1234"))).getSik();
        ReqDeviceLogin other = new ReqDeviceLogin(sik, "other-device");
        // Its login gives the terminal id the settings list shows it under.
        String otherId = ApiUtils.server().login(other).getTerminalId();

        Activity settings = settings(home, "Heslo123");
        row(settings, "Terminals");
        ListView list = settings.findViewById(android.R.id.list);
        Host.waitFor(() -> find(list, otherId) != null);
        // This device's own row is listed with a marker after its id.
        assertTrue(Host.screen(settings).contains(App.getInstance().deviceLogin.getTerminalId() + " (this device)"));
        find(list, otherId).findViewById(R.id.button_delete).performClick();
        // After the delete only this device is left.
        Host.waitFor(() -> list.getCount() == 1);
        assertNull(find(list, otherId));
        try {
            // The deleted terminal can no longer log in: the backend answers 400, and Retrofit
            // raises it as a RetrofitError.
            ApiUtils.server().login(other);
            throw new AssertionError("the deleted terminal logged in");
        } catch (RetrofitError e) {
            assertEquals(400, e.getResponse().getStatus());
        }
    }

    @Test
    public void mismatchesRefusedAndA403ClosesTheScreen() {
        Activity home = Host.loggedIn();
        Activity settings = settings(home, "Heslo123");
        // Each row title paired with the error its mismatched confirmation shows.
        String[][] screens = {
            {"Password", "The passwords do not match."},
            {"PIN", "The PINs do not match."},
            {"E-mail", "The e-mail addresses do not match."}};
        int[][] fields = {{R.id.password, R.id.password2}, {R.id.pin, R.id.pin2}, {R.id.email, R.id.email2}};
        String[][] values = {{"Nove4567", "Nove4568"}, {"2468", "2469"}, {"a@bistro.example", "b@bistro.example"}};
        for (int i = 0; i < 3; i++) {
            row(settings, screens[i][0]);
            if (i == 1) {
                // The PIN screen also needs the current PIN, so that only the confirmation
                // differs.
                Host.type(settings, R.id.pin_current, Host.PIN);
            }
            Host.type(settings, fields[i][0], values[i][0]);
            Host.type(settings, fields[i][1], values[i][1]);
            Host.click(settings, R.id.next_button);
            // The error appears on the confirmation field.
            assertEquals(screens[i][1], error(settings, fields[i][1]));
            // The progress view stays gone, so the mismatch is refused on the device before any
            // call is made.
            assertEquals(View.GONE, settings.findViewById(R.id.progress).getVisibility());
            // Back returns to the settings list for the next row.
            settings.onBackPressed();
            Host.idle();
        }

        // meanwhile wrong passwords at the menu lock the admin out: the next admin call answers 403
        Host.click(home, R.id.admin);
        // Three wrong passwords lock the admin out; dialogError() waits for each answer so the
        // attempts are counted one after another.
        for (String wrong : new String[] {"x", "y", "z"}) {
            enter(wrong);
            dialogError();
        }
        // The settings activity stayed open; the permissions screen's load is the next admin call,
        // and its 403 finishes the activity with the toast and starts home.
        row(settings, "Permissions");
        Host.waitFor(() -> settings.isFinishing());
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.next(settings) instanceof HomeActivity);
    }
}
