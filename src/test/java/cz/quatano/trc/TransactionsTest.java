/*
 * Robolectric tests of the transaction list, a reversal started from it and closing a statement,
 * each run against a Backend from Host with a terminal already logged in by setUp. Payments are
 * made either through the app's redemption API call in pay() or, for the reversal, by tapping a
 * Card on PaymentActivity. The tests then open screens from the home screen's menu and compare
 * what they show with the backend's records, whose transactions() list is in booking order.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import cz.mibebex.hash.Hash;
import cz.quatano.trc.activity.NoBarActivity;
import cz.quatano.trc.activity.PaymentActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.ReqPayment;
import cz.quatano.trc.api.model.ReqPermission;
import cz.quatano.trc.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.Backend;
import stub.card.Card;

/** The current period's transactions, a reversal from that list, closing a statement. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    private Backend backend;
    /**
     * The logged-in home screen from whose menu every test opens its screens.
     */
    private Activity home;

    @Before
    public void setUp() {
        backend = Host.backend();
        home = Host.loggedIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A payment of the card 1000000001 through the app's own API call; the reversal test pays through the screen. */
    private static void pay(double amount, int waiter) {
        DeviceLogin login = App.getInstance().deviceLogin;
        // System.nanoTime() gives each payment its own id. The waiter argument indexes the login's
        // waiter list, so 0 and 1 are the two waiters the tests use.
        ApiUtils.server().redemption(login.getToken(), null, login.newNonce(), new ReqPayment(String.valueOf(System.nanoTime()),
                amount, "1111", "1000000001", login.getWaiters().get(waiter).getWaiterId(), "CZK", 0));
    }

    private Activity open(int menuItem) {
        Host.click(home, menuItem);
        return Host.next(home);
    }

    @Test
    public void transactionsPageOnScrollAndFilterByWaiter() {
        // Amounts run from 10 to 70: i % 2 gives waiter 1 for 10, 30, 50 and 70 and waiter 0 for
        // 20, 40 and 60.
        for (int i = 1; i <= 7; i++) {
            pay(10 * i, i % 2); // Petr the odd ones, Jana the even ones
        }
        Host.click(home, R.id.transactions);
        // Built from the started intent with its own controller instead of Host.next, so the test
        // can recreate it later.
        ActivityController<NoBarActivity> screen = Robolectric.buildActivity(NoBarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Activity list = screen.get();
        ListView rows = list.findViewById(android.R.id.list);
        Host.waitForText(list, "70 CZK");
        // The first page holds 5 rows, newest first, so 70 CZK is on top and 10 CZK is not loaded
        // yet.
        assertEquals(5, rows.getCount());
        String first = Host.screen(list);
        // Index 6 is the seventh booking, the 70 CZK one; its date, waiter, id and terminal id
        // must follow the amount in this order.
        String id = String.valueOf(backend.transactions().get(6).transactionId);
        assertTrue(first, first.contains("70 CZK\n  AppCompatTextView: "
                + Utils.createDateFormat().format(backend.transactions().get(6).timestamp)
                + "\n  AppCompatTextView: Petr\n  AppCompatTextView: ID " + id
                + "\n  AppCompatTextView: " + App.getInstance().deviceLogin.getTerminalId()));

        // The next page comes when the list is scrolled to its end; a short page is the last.
        rows.setSelection(4);
        // Selecting the fifth row reaches the end of the list and loads the next page, giving 7
        // rows. That page has only 2 rows, fewer than a page, so hasMore turns false and selecting
        // the last row loads nothing more.
        Host.waitFor(() -> rows.getCount() == 7);
        rows.setSelection(6);
        Host.idle();
        assertTrue(Host.screen(list).contains("10 CZK"));
        assertFalse(Host.shown(list).getArguments().getBoolean("hasMore"));

        Spinner waiters = list.findViewById(R.id.spinner_waiters);
        assertEquals(3, waiters.getCount()); // all, then the waiters of GET /transaction/key
        // Position 2 picks the waiter of the 20, 40 and 60 payments, so 3 rows remain and 70 CZK
        // is gone.
        waiters.setSelection(2);
        Host.waitFor(() -> rows.getCount() == 3);
        Host.waitForText(list, "60 CZK");
        assertFalse(Host.screen(list).contains("70 CZK"));

        // Recreated, as on a configuration change, the screen keeps the waiter and its rows.
        screen.recreate();
        // After recreate(), screen.get() returns the new instance, so the checks below look at it
        // and not at list.
        Activity again = screen.get();
        Host.settle();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_waiters)).getSelectedItemPosition());
        assertEquals(3, ((ListView) again.findViewById(android.R.id.list)).getCount());
        assertFalse(Host.screen(again).contains("70 CZK"));
    }

    @Test
    public void reversalGivesTheMoneyBackToTheSameCard() {
        // The serial is the one pay() charges; the balances asserted below show it starting at
        // 5000.00.
        Card card = new Card("6274000000001111", "1000000001", "2812");
        // Opens the payment screen for 120; the tap that follows pays it, taking the balance from
        // 5000.00 to 4880.00.
        Robolectric.buildActivity(PaymentActivity.class, PaymentActivity.createPaymentIntent(App.getInstance(), "120", 0)).setup();
        card.tap();
        Host.waitFor(() -> backend.transactions().size() == 1);
        assertEquals("4880.00", backend.card("1000000001").balance.toPlainString());

        Activity list = open(R.id.transactions);
        Host.waitForText(list, "120 CZK");
        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Empties the queue of started activities, so the next one taken is the reversal.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // the help screen the home screen opened
        }
        Host.click(list, R.id.next);
        Host.waitForText(list, "Administrator"); // the store's rights ask for the admin password
        ((EditText) Host.dialog().findViewById(R.id.password)).setText("Heslo123");
        Host.press(DialogAction.POSITIVE);
        // The reversal screen starts only after the password is accepted.
        Host.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Peeked, not taken, so Host.next still gets the activity; the intent is kept to hand the
        // result back to the list later.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity reversal = Host.next(list);
        assertTrue(Host.screen(reversal).contains("-120 CZK"));

        card.tap();
        Host.waitForText(reversal, "PAYMENT APPROVED");
        Backend.Transaction booked = backend.transactions().get(1);
        // The second booking is the reversal on the same serial, and it restores the full 5000.00.
        assertTrue(booked.reversal);
        assertEquals("1000000001", booked.serial);
        assertEquals("5000.00", backend.card("1000000001").balance.toPlainString());

        Host.click(reversal, R.id.next);
        // The reversal's result code is handed to the list by hand; the list then reloads to two
        // rows, with the reversal on top in red.
        shadowOf(list).receiveResult(intent, shadowOf(reversal).getResultCode(), null);
        Host.waitFor(() -> rows.getCount() == 2);
        TextView amount = rows.getChildAt(0).findViewById(R.id.amount);
        assertEquals("-120 CZK", amount.getText().toString());
        assertEquals(ContextCompat.getColor(list, R.color.md_red_600), amount.getCurrentTextColor());
    }

    @Test
    public void closingTheStatementMovesTheOpenPeriodIntoIt() {
        // Waiter 0 gets 120 and 50 (2 payments, 170 CZK), waiter 1 gets 80 (1 payment): 3 payments
        // and 250 CZK in all.
        pay(120, 0);
        pay(80, 1);
        pay(50, 0);
        Activity statement = open(R.id.report);
        Host.waitForText(statement, "250 CZK");
        ExpandableListView groups = statement.findViewById(android.R.id.list);
        assertEquals("3", ((TextView) groups.getChildAt(0).findViewById(R.id.count)).getText().toString());
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        // Expanding the open period loads one child row per waiter, hence 2; setSelection scrolls
        // them into view before their text is checked.
        Host.waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 2);
        groups.setSelection(2);
        Host.waitForText(statement, "Petr\n  AppCompatTextView: 1\n  AppCompatTextView: 80 CZK");
        assertTrue(Host.screen(statement).contains("Jana\n  AppCompatTextView: 2\n  AppCompatTextView: 170 CZK"));

        // Closing moves the open period into the statement: the current period then shows 0
        // payments and 0 CZK, and the last statement 3 and 250 CZK.
        Host.click(statement, R.id.next);
        Host.waitForText(statement, "Send the statement of 3 payments");
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(statement, "The statement has been sent.");
        Host.press(DialogAction.POSITIVE);
        String shown = Host.screen(statement);
        assertTrue(shown, shown.contains("Current statement\n  AppCompatTextView: Show\n  AppCompatTextView: "));
        assertTrue(shown, shown.contains("0\n  AppCompatTextView: 0 CZK\n  AppCompatTextView: Last statement"));
        assertTrue(shown, shown.contains("3\n  AppCompatTextView: 250 CZK"));
        assertFalse(shown, shown.contains("170 CZK"));
        // Group 1 is now the last statement, and its children repeat the per-waiter totals the
        // open period had.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Host.waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 2);
        groups.setSelection(3);
        Host.waitForText(statement, "Jana\n  AppCompatTextView: 2\n  AppCompatTextView: 170 CZK");

        // The second tab lists the last statement's transactions, read only.
        ViewPager pager = statement.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        View tab = pager.getChildAt(1);
        ListView rows = tab.findViewById(android.R.id.list);
        Host.waitFor(() -> rows.getCount() == 3);
        // The closed statement's rows are disabled, so no reversal starts from them, and the tab
        // shows no close button.
        assertFalse(rows.getAdapter().isEnabled(0));
        assertFalse(tab.findViewById(R.id.next).isShown());
    }

    @Test
    public void statementRefusedWithoutPasswordAsksForItAndRetries() {
        Activity statement = open(R.id.report);
        Host.waitForText(statement, "Current statement");
        // The admin makes closing need the password after the screen was loaded.
        long nonce = App.getInstance().deviceLogin.newNonce();
        // The permission change is signed the way the app's admin calls are: a SHA-256 over the
        // password hash, a fresh nonce and the device id.
        ApiUtils.server().configPermissions(App.getInstance().deviceLogin.getToken(),
                Utils.computeSha256(Hash.hash("Heslo123"), nonce, Prefs.getDeviceId()), nonce,
                new ReqPermission(null, true, true));

        Host.click(statement, R.id.next);
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(statement, "Administrator"); // the 403 of POST /statement
        EditText password = (EditText) Host.dialog().findViewById(R.id.password);
        // A wrong password keeps the dialog open and puts the error, with the attempts left, on
        // the field: 2 after this first failure.
        password.setText("Heslo12");
        Host.press(DialogAction.POSITIVE);
        Host.waitFor(() -> password.getError() != null);
        assertEquals("Wrong password. Attempts left: 2", password.getError().toString());

        // The right password retries the refused close: the confirmation returns, with 0 payments
        // because this test made none.
        password.setText("Heslo123");
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(statement, "Send the statement of 0 payments");
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(statement, "The statement has been sent.");
        Host.press(DialogAction.POSITIVE);
        Host.waitForText(statement, "Last statement\n  AppCompatTextView: Show");
    }
}
