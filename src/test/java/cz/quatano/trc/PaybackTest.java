/*
 * Drives the payback area from the home menu, against a backend started fresh for each test. It
 * covers the two-password login, the settings that choose between a bank account and a card,
 * ordering and adding cards, and the list of cards. login() fills the dialog, payback() waits for
 * the card list behind it, settings() opens the first row, and keyIn() types as a keyboard does so
 * the fields' own checks run. Saved settings are pending, so tests read them back with pending()
 * and by reopening the screen. sundayThreshold sets the backend's clock to check the weekday rule.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import cz.quatano.trc.activity.HelpPaybackActivity;
import cz.quatano.trc.activity.RotationEnabledActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.RbSettings;
import cz.quatano.trc.api.model.ReqCard;
import cz.quatano.trc.api.model.ReqPayment;
import cz.quatano.trc.fragment.payback.PaybackFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.Backend;

/** Payback: its login, its settings (bank account or card) and the merchant's payback cards. */
@RunWith(RobolectricTestRunner.class)
public class PaybackTest {

    /**
     * Started in setUp and stopped in tearDown, so each test starts from the backend's initial
     * data.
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

    /** Menu → Payback → the admin and partner passwords; returns the partner password field. */
    private static EditText login(Activity home, String adminPassword, String partnerPassword) {
        // Drains the activities already started, so the peek after login sees only the payback
        // screen.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the help screen of the first start
        }
        Host.click(home, R.id.payback);
        // The partner field is returned so a caller can read the error a wrong partner password
        // leaves on it.
        EditText partner = (EditText) Host.dialog().findViewById(R.id.passwordPartner);
        ((EditText) Host.dialog().findViewById(R.id.password)).setText(adminPassword);
        partner.setText(partnerPassword);
        // The login runs in the background; callers wait for its result.
        Host.press(DialogAction.POSITIVE);
        return partner;
    }

    /** The payback screen after a right login, its cards loaded. */
    private static Activity payback(Activity home, String adminPassword) {
        // The partner password is the partner PIN the terminals here were registered with.
        login(home, adminPassword, "1234");
        Host.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity payback = Host.next(home);
        // "My cards" appears only once the list has loaded.
        Host.waitForText(payback, "My cards");
        return payback;
    }

    /** The payback screen's first row → the settings, shown once loaded. */
    private static void settings(Activity payback) {
        ListView menu = payback.findViewById(android.R.id.list);
        // Opens the settings in the same activity; the wrapper becomes visible once they have
        // loaded.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Host.idle();
        Host.waitFor(() -> payback.findViewById(R.id.payback_main_wrapper).isShown());
    }

    /** Types as the keyboard does, over what the field holds. */
    private static void keyIn(EditText field, String text) {
        // Selecting everything first makes the commit replace the content, and committing through
        // an input connection lets the field's filters decide what stays.
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        input.setSelection(0, field.length());
        input.commitText(text, 1);
        Host.idle();
    }

    /** Waits until the settings show, their card list loaded: the card hint follows it. */
    private static void waitForCards(Activity payback, String hint) {
        // The wrapper shows before the card list arrives, so the hint is checked too.
        Host.waitFor(() -> payback.findViewById(R.id.payback_main_wrapper).isShown()
                && hint.contentEquals(((TextView) payback.findViewById(R.id.payback_tpc_subtitle_info)).getText()));
    }

    /** The settings saved to take effect next week, as the backend keeps them. */
    private static RbSettings pending() {
        // Read directly with the admin token and a new device nonce.
        return ApiUtils.server().getRbSettingsPending(App.getInstance().adminLogin.getAdminToken(),
                App.getInstance().deviceLogin.newNonce(), true);
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        Host.idle();
    }

    @Test
    public void openPayback() {
        Activity home = Host.loggedIn();
        // A wrong partner password costs an attempt and leaves its error on the partner field.
        EditText partner = login(home, "Heslo123", "0000");
        Host.waitFor(() -> partner.getError() != null);
        assertEquals("Wrong password. Attempts left: 2", partner.getError().toString());

        Activity payback = payback(home, "Heslo123");
        assertTrue(payback instanceof RotationEnabledActivity);
        assertTrue(Host.shown(payback) instanceof PaybackFragment);
        // The screen dump lists the card rows under "My cards", each card number after its row's
        // Delete and Undo texts.
        assertTrue(Host.screen(payback).contains("My cards\n  AppCompatTextView: Delete\n  AppCompatTextView: Undo\n"
                + "  AppCompatTextView: 2000000001"));
    }

    @Test
    public void paybackHiddenOnB2b() {
        // On that store the menu entry is hidden entirely.
        assertEquals(View.GONE, Host.loggedInB2b().findViewById(R.id.payback).getVisibility());
    }

    /** A card number pasted longer than ten digits is refused and the add-card dialog stays; then a right one is added. */
    @Test
    public void addCardRefusesALongPaste() {
        // Store 102 is registered with its own admin and starts with no payback card.
        Activity payback = payback(Host.loggedIn("12345678", "BNR", "1234", 102, "admin@nadrazi.example", "Heslo456"),
                "Heslo456");
        settings(payback);
        waitForCards(payback, "Weekly amount sent to the card.");
        Host.click(payback, R.id.payback_rb_cash);
        Host.clickText(payback, "Add a card I have");
        // Confirming the first dialog opens the dialog with the number field.
        Host.press(DialogAction.POSITIVE);
        EditText number = (EditText) Host.dialog().findViewById(R.id.number_field);
        // The long text is refused whole, which leaves the field empty and the dialog open.
        keyIn(number, "6274000000001111");
        assertEquals("", number.getText().toString());
        assertTrue(Host.dialog().isShowing());
        keyIn(number, "2000000005");
        Host.press(DialogAction.POSITIVE);
        Spinner cards = payback.findViewById(R.id.payback_spinner);
        // The card list reloads after the add and holds the new card.
        Host.waitFor(() -> cards.getCount() == 1);
    }

    @Test
    public void paybackSettings() {
        Activity payback = payback(Host.loggedIn(), "Heslo123");
        // A second card added through the API, so the spinner offers two.
        ApiUtils.server().postCard(App.getInstance().adminLogin.getAdminToken(),
                App.getInstance().deviceLogin.newNonce(), new ReqCard("2000000005")); // a second card
        settings(payback);
        EditText amount = payback.findViewById(R.id.payback_tpc_amount);
        Button save = payback.findViewById(R.id.payback_next);
        Host.waitForText(payback, "0  CZK\n  AppCompatTextView: Sent to the card.");
        // Both the weekly amount and the current card must have loaded before editing.
        Host.waitForText(payback, "2000000001\n  HideKeyboardEditText: 5 000  CZK");
        // Nothing has changed yet, so save stays disabled.
        assertFalse(save.isEnabled());

        keyIn(amount, "60000"); // the first edit, over the maximum
        assertEquals("5 000  CZK", amount.getText().toString());
        keyIn(amount, "500");
        // A value below the minimum stays in the field but is marked, and save stays disabled.
        assertEquals("The minimum is 1000 CZK.", String.valueOf(amount.getError()));
        assertFalse(save.isEnabled());
        keyIn(amount, "60000");
        // Over the maximum again, and the field keeps the value it had, here the one below the
        // minimum.
        assertEquals("500  CZK", amount.getText().toString());
        keyIn(amount, "7000");
        // A value in range enables save.
        assertTrue(save.isEnabled());

        shadowOf(payback).clickMenuItem(R.id.action_help);
        // Help is a separate activity; the settings stay open under it.
        assertTrue(Host.next(payback) instanceof HelpPaybackActivity);

        back(payback);
        // Back with unsaved changes asks first; after the negative answer the settings and the
        // edit are still there, and the next button saves it.
        assertTrue(Host.screen(payback).contains("Save the changes?"));
        Host.press(DialogAction.NEGATIVE);
        Host.click(payback, R.id.payback_next);
        Host.waitForText(payback, "The changes have been saved.");
        Host.press(DialogAction.POSITIVE);
        Host.settle(); // the settings reloaded after the save
        back(payback);
        assertTrue(Host.shown(payback) instanceof PaybackFragment);

        settings(payback); // now the pending settings
        // Reopening shows the pending amount, not the one in force.
        Host.waitForText(payback, "2000000001\n  HideKeyboardEditText: 7 000  CZK");
        Host.click(payback, R.id.payback_rb_bank);
        Host.click(payback, R.id.payback_next);
        Host.waitForText(payback, "The changes have been saved.");
        // Choosing the bank account saves the pending type as ACC.
        assertEquals("ACC", pending().getType());
        Host.press(DialogAction.POSITIVE);
        Host.settle();
        back(payback);

        settings(payback); // the bank account pending: the card picked is the one sent
        Host.click(payback, R.id.payback_rb_cash);
        Spinner cards = payback.findViewById(R.id.payback_spinner);
        // Picks the second card.
        cards.setSelection(1);
        Host.waitForText(payback, "2000000005");
        Host.click(payback, R.id.payback_next);
        Host.waitForText(payback, "The changes have been saved.");
        // The pending card is the one picked.
        assertEquals("2000000005", pending().getSerial());
    }

    /** On a Sunday (server time) any amount reaches the card's threshold; on other days its limit counts. */
    @Test
    public void sundayThreshold() {
        Activity payback = payback(Host.loggedIn(), "Heslo123");
        DeviceLogin login = App.getInstance().deviceLogin;
        // A payment through the terminal gives the week 100 CZK to pay back.
        ApiUtils.server().redemption(login.getToken(), null, login.newNonce(),
                new ReqPayment("1", 100, "6274000000001111", "1000000001", -1, "CZK", 0));
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JUNE, 2, 12, 0); // a Sunday
        // Only the backend's clock moves to the Sunday.
        backend.serverTime = day.getTimeInMillis();
        Calendar next = Calendar.getInstance();
        // Counts from the device's current date to the next Monday, at least one day on, because
        // the day is added before the check: from a Monday it gives the following Monday.
        do {
            next.add(Calendar.DAY_OF_MONTH, 1);
        } while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        settings(payback);
        // On the server's Sunday the card's limit counts as reached, and the next payback date is
        // shown.
        Host.waitForText(payback, "100  CZK\n  AppCompatTextView: Limit of card 2000000001 reached. Next payback on "
                + new SimpleDateFormat("dd.MM.yyyy").format(next.getTime()));

        back(payback);
        // One day later the rule no longer applies, and the amount shows as sent.
        backend.serverTime = day.getTimeInMillis() + 24 * 3600000L;
        settings(payback);
        Host.waitForText(payback, "100  CZK\n  AppCompatTextView: Sent to the card.");
    }

    /** The branches by their names over their addresses; the branch picked stays picked when the screen turns. */
    @Test
    public void orderCard() {
        Activity home = Host.loggedIn();
        login(home, "Heslo123", "1234");
        Host.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The controller is kept, not just its activity, because it is what can rebuild the
        // screen.
        ActivityController<RotationEnabledActivity> screen = Robolectric.buildActivity(RotationEnabledActivity.class,
                shadowOf(home).getNextStartedActivity()).setup(); // the payback screen, kept to turn it
        Host.waitForText(screen.get(), "My cards");
        ListView menu = (ListView) screen.get().findViewById(android.R.id.list);
        // The second row opens the card order with its branch list.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Host.waitForText(screen.get(), "Brno");
        // Each branch row shows its name above its address.
        assertTrue(Host.screen(screen.get()).contains("Brno\n  AppCompatTextView: Masarykova 10, Brno\n"));
        ListView branches = (ListView) screen.get().findViewById(R.id.payback_admin_listView);
        branches.performItemClick(branches.getChildAt(1), 1, 1);

        // recreate() destroys and rebuilds the activity as turning the screen does; screen.get()
        // then returns the new instance.
        screen.recreate();
        Host.waitForText(screen.get(), "Brno");
        // Ordering after the rebuild works with the pick kept.
        Host.click(screen.get(), R.id.payback_order_button);
        Host.waitForText(screen.get(), "The card has been ordered.");
    }

    @Test
    public void paybackCards() {
        Activity payback = payback(Host.loggedIn("12345678", "BNR", "1234", 102, "admin@nadrazi.example", "Heslo456"),
                "Heslo456");
        // The new store has no card yet.
        Host.waitForText(payback, "You have no payback card yet.");
        settings(payback);
        waitForCards(payback, "Weekly amount sent to the card."); // cards loaded: none activated
        assertTrue(((RadioButton) payback.findViewById(R.id.payback_rb_bank)).isChecked()); // the bank account, as loaded
        // Nothing has changed, so save stays disabled.
        assertFalse(payback.findViewById(R.id.payback_next).isEnabled());
        Host.click(payback, R.id.payback_rb_cash);
        Host.clickText(payback, "Order a new card");
        // Confirming opens the branch list.
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(payback, "Brno");
        ListView branches = payback.findViewById(R.id.payback_admin_listView);
        branches.performItemClick(branches.getChildAt(1), 1, 1);
        Host.click(payback, R.id.payback_order_button);
        Host.waitForText(payback, "The card has been ordered.");
        Host.press(DialogAction.POSITIVE);

        // After the order the card hint reports the ordered card.
        waitForCards(payback, "The card is ordered.");
        Host.click(payback, R.id.payback_rb_cash);
        Host.clickText(payback, "Add card");
        EditText number = (EditText) Host.dialog().findViewById(R.id.number_field);
        keyIn(number, "1234567890");
        Host.press(DialogAction.POSITIVE);
        // A wrong number is refused on the field, and the dialog stays open.
        assertEquals("Invalid card number.", String.valueOf(number.getError()));
        assertTrue(Host.dialog().isShowing() && number.isShown());
        keyIn(number, "2000000005");
        Host.press(DialogAction.POSITIVE);
        Spinner cards = payback.findViewById(R.id.payback_spinner);
        Host.waitFor(() -> cards.getCount() == 1); // reloaded
        // Choosing the card option after the reload shows the added card.
        Host.click(payback, R.id.payback_rb_cash);
        assertTrue(Host.screen(payback).contains("2000000005"));
        Host.click(payback, R.id.payback_next);
        Host.waitForText(payback, "The changes have been saved.");
        Host.press(DialogAction.POSITIVE);
        assertEquals("2000000005", pending().getSerial()); // the card shown, not the ordered one listed first
        back(payback);
        // The list now shows the ordered card's row with its state; the added card follows.
        Host.waitForText(payback, "My cards\n  AppCompatTextView: Delete\n  AppCompatTextView: Undo\n"
                + "  AppCompatTextView: New card\n  AppCompatTextView: Ordered\n");
        assertTrue(Host.screen(payback).contains("Undo\n  AppCompatTextView: 2000000005"));
    }
}
