/*
 * Runs the payment screens end to end under Robolectric against a test backend that is started
 * fresh for each test and stopped after it. Amounts are keyed on the home screen, the card screen
 * is reached through its Next button, and test cards are tapped to drive approval, decline, ePIN
 * entry, polling failures and cancellation. The helpers must run in order: home() clears the
 * first-use help and turns NFC on, pay() keys an amount and opens the card screen, and tapEpin()
 * must come before any PIN is typed. Each test checks the screen text and also the backend's
 * recorded transactions, so only approved payments may appear there. Payments requested by another
 * app through a URI, and the logo banner and ad images, are covered too.
 */
package cz.quatano.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.quatano.trc.activity.ExternalIntentHandleActivity;
import cz.quatano.trc.activity.HelpActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.ui.widget.PinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;
import stub.backend.Backend;
import stub.card.Card;

/** Pay by card tap, payment asked by another app, card-logo banner and ad. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Taps straight through to approval; its serial, the second argument, is what the tests
     * compare with the recorded transaction.
     */
    private static final Card PAYS = new Card("6274000000001111", "1000000001", "2812");
    /**
     * Needs a PIN: tapping it opens the PIN pad instead of approving at once.
     */
    private static final Card EPIN = new Card("6274000000002222", "1000000002", "2812");

    /**
     * Replaced in every setUp, so recorded transactions and settings such as pendingPolls never
     * carry over from one test to the next.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
    }

    @After
    public void tearDown() {
        // pollingPendingHttpErrorAndServerGone already stops the backend inside the test, so in
        // that test stop is called a second time here.
        backend.stop();
    }

    /** Past the help shown the first time, NFC on. */
    private static Activity home(Activity home) {
        // Takes the help screen that the home screen starts on first use, so the next started
        // activity a caller reads is the card screen.
        assertTrue(Host.next(home) instanceof HelpActivity);
        // Without this, Next on the amount screen opens the NFC-off dialog and starts nothing, as
        // payByCardForWaiterThenLowBalanceDeclined shows.
        shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);
        return home;
    }

    /** Next on the amount screen: the card screen. */
    private static Activity next(Activity home) {
        Host.click(home, R.id.payment_next);
        return Host.next(home);
    }

    private static Activity pay(Activity home, String amount) {
        Host.keys(home, amount);
        return next(home);
    }

    private static TextView amount(Activity home) {
        return home.findViewById(R.id.payment_amount);
    }

    private static void clear(Activity home) {
        // A long click empties the whole amount, so the next keys start from zero instead of
        // appending to the old digits.
        home.findViewById(R.id.clear).performLongClick();
    }

    /** Taps the card with an ePIN: the backend answers 406 and the PIN pad opens. */
    private static void tapEpin(Activity pay) {
        EPIN.tap();
        // The PIN view exists only after the backend's answer reaches the card screen, so typing
        // before this wait would find no PIN pad.
        Host.waitFor(() -> pay.findViewById(R.id.pin) != null);
    }

    /** The card screen polls GET /redemption/{token} (its POST answered). */
    private static boolean polling(Activity pay) {
        // Reads the shown fragment's "state" argument; the value compared here is the polling
        // state the doc comment names.
        return Host.shown(pay).getArguments().getInt("state") == 4;
    }

    /** The card screen's redemption is gone from the backend (DELETE /redemption/{token}). */
    private static void assertCancelled(Activity pay) {
        // The fragment's "reqCode" argument, a long turned into text, is used as the redemption
        // token in the status query.
        String token = String.valueOf(Host.shown(pay).getArguments().getLong("reqCode"));
        Host.waitFor(() -> {
            try {
                // Any successful status answer means the redemption still exists, so the wait
                // keeps going.
                ApiUtils.server().redemptionStatus(App.getInstance().deviceLogin.getToken(), token);
                return false;
            } catch (RetrofitError e) {
                // Only a real 404 response counts as cancelled; an error with no response, such as
                // a network failure, keeps the wait going.
                return e.getResponse() != null && e.getResponse().getStatus() == 404;
            }
        });
    }

    @Test
    public void payByCardForWaiterThenLowBalanceDeclined() {
        Activity home = Host.loggedIn();
        // home() is not used here because this test needs NFC left off first so it can check the
        // NFC dialog.
        assertTrue(Host.next(home) instanceof HelpActivity);
        Host.keys(home, "120");
        ((Spinner) home.findViewById(R.id.payment_spinner)).setSelection(1);
        Host.waitFor(() -> "Petr".equals(App.getInstance().getSelectedWaiter().getName()));
        Host.click(home, R.id.payment_next);
        Host.clickText(home, "Ignore"); // NFC is off
        // Dismissing the NFC dialog with Ignore must not start the card screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(true);
        Activity pay = next(home);
        // Host.screen lists the views one per line, so the amount and the prompt show up as
        // neighbouring text views.
        assertTrue(Host.screen(pay).contains("120 CZK\n  AppCompatTextView: Hold the card"));

        PAYS.tap();
        Host.waitForText(pay, "PAYMENT APPROVED");
        Backend.Transaction paid = backend.transactions().get(0);
        // Joining serial, whole amount and waiter name lets one assertion check all three recorded
        // fields.
        assertEquals("1000000001 120 Petr", paid.serial + " " + paid.amount.intValue() + " " + paid.waiterName);
        Host.click(pay, R.id.next);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // The home screen is still alive, so a second payment starts from it with the amount kept.
        Activity declined = next(home);
        new Card("6274000000003333", "1000000003", "2812").tap();
        Host.waitForText(declined, "PAYMENT FAILED\nBalance too low");
        // The declined tap leaves the backend with only the first, approved transaction.
        assertEquals(1, backend.transactions().size());
    }

    @Test
    public void epinWrongRightCancelledAndOutOfAttempts() {
        Activity home = home(Host.loggedIn());
        Activity pay = pay(home, "120");
        tapEpin(pay);
        // Types three digits, then the fourth by a click, so the progress check below happens
        // right after the PIN is complete and before the answer comes back.
        Host.keys(pay, "111");
        pay.findViewById(R.id.button_1).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.progress).getVisibility()); // while the PIN is checked
        // One wrong PIN leaves two attempts.
        Host.waitForText(pay, "Wrong PIN. Attempts left: 2");
        Host.keys(pay, "4321");
        Host.waitForText(pay, "PAYMENT APPROVED");
        assertEquals("1000000002", backend.transactions().get(0).serial);
        Host.click(pay, R.id.next);

        Activity closed = next(home);
        tapEpin(closed);
        // Closing the PIN pad must both decline on screen and delete the redemption on the
        // backend.
        Host.click(closed, R.id.close);
        assertTrue(Host.screen(closed).contains("PAYMENT DECLINED"));
        assertCancelled(closed);
        Host.click(closed, R.id.next);

        Activity blocked = next(home);
        tapEpin(blocked);
        // Two wrong PINs count the attempts down from 2 to 1, and the third wrong PIN below
        // declines the payment.
        for (int left = 2; left > 0; left--) {
            Host.keys(blocked, "1111");
            Host.waitForText(blocked, "Attempts left: " + left);
        }
        Host.keys(blocked, "1111");
        Host.waitForText(blocked, "PAYMENT DECLINED");
        assertCancelled(blocked);
        // Neither the closed nor the blocked payment adds a transaction.
        assertEquals(1, backend.transactions().size());
    }

    /** The ePIN pins sit inside the padding; a PinView given no pin sizes fills its slots. */
    @Test
    public void epinPinsInsideThePaddingAndSizedWithoutAttributes() {
        Activity pay = pay(home(Host.loggedIn()), "120");
        tapEpin(pay);
        PinView pins = pay.findViewById(R.id.pin);
        // Left padding 80 and top padding 10 in a 480 by 66 box: each pin must span rows 10 to 66,
        // and the space between the left padding and the first pin must match the space after the
        // last pin.
        pins.setPadding(80, 10, 0, 0);
        layOut(pins, 480, 66);
        View first = pins.getChildAt(0);
        View last = pins.getChildAt(3);
        assertEquals(10, first.getTop());
        assertEquals(66, first.getBottom());
        assertTrue(Math.abs((first.getLeft() - 80) - (480 - last.getRight())) <= 1); // centred between the paddings

        // With a width of 400 and four pins, each slot is 100 wide; pin i must stay inside [i*100,
        // (i+1)*100], be wider than 90 and fill the full height of 56.
        PinView plain = new PinView(pay); // as a layout without pvPinWidth and pvPinHeight
        layOut(plain, 400, 56);
        for (int i = 0; i < 4; i++) {
            View pin = plain.getChildAt(i);
            assertTrue(pin.getLeft() >= i * 100 && pin.getRight() <= (i + 1) * 100 && pin.getWidth() > 90);
            assertEquals(56, pin.getHeight());
        }
    }

    private static void layOut(View view, int width, int height) {
        // Measures with EXACTLY specs and lays out at the origin, so the view can be sized without
        // being attached to a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void b2cAmountRedAboveCardLimitAndNextRefuses() {
        // A card limit of 500 means amounts above it must turn red and block Next.
        backend.cardLimit(500);
        Activity home = home(Host.loggedIn());
        // An invisible decimal point means only whole amounts can be typed.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.decimal_point).getVisibility());
        Host.keys(home, "1000");
        assertEquals("100 CZK", amount(home).getText().toString()); // at most 999
        clear(home);
        Host.keys(home, "600");
        int red = home.getResources().getColor(R.color.red);
        // 600 is above the limit of 500, so the amount is drawn in red.
        assertEquals(red, amount(home).getCurrentTextColor());
        Host.click(home, R.id.payment_next);
        assertTrue(Host.screen(home).contains("The amount is over the card limit."));
        // Next shows the over-limit message and starts no card screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        Host.clickText(home, "Back");
        clear(home);
        Host.keys(home, "500");
        // 500 equals the limit and is not red, so the limit itself is allowed.
        assertNotEquals(red, amount(home).getCurrentTextColor());
    }

    @Test
    public void b2bAmountBelowCardLimit() {
        Activity home = home(Host.loggedInB2b());
        Host.keys(home, "2000");
        // The fourth digit is refused here just as in the B2C case, so 2000 stops at 200.
        assertEquals("200 CZK", amount(home).getText().toString());
        clear(home);
        Host.keys(home, "1999");
        // 1999 is accepted in full and shown with a space between thousands.
        assertEquals("1 999 CZK", amount(home).getText().toString());
    }

    /** A card without the application (onError) and one whose track can't be parsed (onNoValidData). */
    @Test
    public void cardsTheReaderCantUseAreRefused() {
        Activity home = home(Host.loggedIn());
        Activity other = pay(home, "120");
        Card.withoutApplication().tap();
        assertTrue(Host.screen(other).contains("This card is not supported."));
        // Finishes the first card screen so that next() starts a new one from the home screen.
        other.finish();
        Activity pay = next(home);
        new Card("627400000000111", "1000000001", "2812").tap(); // a PAN of 15 digits
        assertTrue(Host.screen(pay).contains("This card is not supported."));
        // Neither unusable card reaches the backend.
        assertTrue(backend.transactions().isEmpty());
    }

    @Test
    public void pollingPendingHttpErrorAndServerGone() {
        Activity home = home(Host.loggedIn());
        // The backend keeps answering polls as pending, so the card screen gives up with the
        // could-not-complete message.
        backend.pendingPolls = 1000;
        Activity pending = pay(home, "120");
        PAYS.tap();
        Host.waitForText(pending, "The payment could not be completed.");
        slideToCancel(pending);
        // Sliding the cancel control all the way finishes the card screen.
        assertTrue(pending.isFinishing());

        Activity failing = pay(home, "120");
        PAYS.tap();
        Host.waitFor(() -> polling(failing));
        // Raising the minimum version code while polling makes the backend answer the next poll
        // with 412, which is shown as a server error.
        backend.minVersionCode = 999;
        Host.waitForText(failing, "Server error 412.");
        slideToCancel(failing);

        // Set back to a value low enough for the next payment to reach polling again, as the wait
        // below requires.
        backend.minVersionCode = 421;
        Activity slow = pay(home, "120");
        PAYS.tap();
        Host.waitFor(() -> polling(slow));
        // Stopping the backend during polling makes the card screen report a slow server.
        backend.stop();
        Host.waitForText(slow, "The server is slow.");
    }

    /** Drags the cancel slider to the right and lets go, as a user cancels. */
    private static void slideToCancel(Activity pay) {
        View cancel = pay.findViewById(R.id.cancel);
        // Every event shares the down time t, and later events carry later times, so the view
        // reads them as one ordered drag.
        long t = SystemClock.uptimeMillis();
        cancel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // Moves in 20 px steps up to the view's width; if the view is narrower than 20 px, no move
        // is sent and only down and up arrive.
        for (int x = 20; x <= cancel.getWidth(); x += 20) {
            cancel.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // Lets go at the right edge 5000 ms after the press, completing the slide.
        cancel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, cancel.getWidth(), 10, 0));
    }

    private static Activity asked(String uri) {
        // Setting the class makes the VIEW intent explicit, so it reaches the handler activity
        // without intent resolution.
        return Host.launch(ExternalIntentHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(App.getInstance(), ExternalIntentHandleActivity.class));
    }

    @Test
    public void paymentAskedByAnotherApp() {
        // Logs in and clears the help first; the returned home is not needed, because the request
        // opens its own home screen.
        home(Host.loggedIn());
        Activity caller = asked("epay://pay?amount=120");
        // The home screen is the second activity started from the caller.
        Activity home = Host.next(Host.next(caller));
        assertEquals("120 CZK", amount(home).getText().toString());
        Activity pay = next(home);
        PAYS.tap();
        Host.waitForText(pay, "PAYMENT APPROVED");
        Host.click(pay, R.id.next);
        assertTrue(caller.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
        // Checks the "result" extra against RESULT_OK; a missing extra would fall back to 0, which
        // is RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultIntent().getIntExtra("result", 0));

        caller = asked("epay://pay?amount=50");
        home = Host.next(Host.next(caller));
        assertEquals("50 CZK", amount(home).getText().toString());
        // Going back from the requested payment cancels the caller's result.
        home.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(caller).getResultCode());
        assertEquals(1, backend.transactions().size());
    }

    @Test
    public void askedAmountNotANumberMissingOrWrongScheme() {
        home(Host.loggedIn());
        // A non-number, a decimal amount, a missing amount and a different scheme must each leave
        // the amount at 0.
        for (String uri : new String[]{"epay://pay?amount=abc", "epay://pay?amount=12.50", "epay://pay", "http://pay?amount=120"}) {
            Activity caller = asked(uri);
            Activity home = Host.next(Host.next(caller));
            assertEquals(uri, "0 CZK", amount(home).getText().toString());
            // Only the epay URIs show the invalid-amount dialog; the http one just opens at 0
            // without it.
            if (uri.startsWith("epay")) {
                assertTrue(uri, Host.screen(home).contains("The amount passed to the terminal is not valid."));
                Host.clickText(home, "Back");
            }
            home.onBackPressed();
            assertTrue(uri, caller.isFinishing());
            // Every rejected request still ends the caller with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(caller).getResultCode());
        }
    }

    @Test
    public void cardLogoBannerAndAd() {
        Activity home = home(Host.loggedIn());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.banner)).getChildCount()); // no logos: the cheya logo
        // Waits until the ads data has been stored, so the card screen opened below has an ad to
        // show.
        Host.waitFor(() -> Prefs.getAdsJson() != null);

        // Two logo URLs on the backend must produce two banner children on the card screen.
        backend.terminalImages(backend.url() + "/meal.png", backend.url() + "/gift.png");
        Activity pay = pay(home, "120");
        LinearLayout logos = pay.findViewById(R.id.banner);
        // Also waits for the second logo's image to finish loading, not only for its view to
        // exist.
        Host.waitFor(() -> logos.getChildCount() == 2 && ((ImageView) logos.getChildAt(1)).getDrawable() != null);
        ImageView ad = pay.findViewById(R.id.ad);
        Host.waitFor(() -> ad.getDrawable() != null);
    }
}
