/*
 * Hosts the payment screen in a locked-down kiosk style: the screen stays on, system bars are
 * hidden and every key event is swallowed. The two static factories pack either sale arguments or
 * reversal arguments into a PaymentNfcFragment intent aimed at this activity. It receives PIN
 * results from PaymentPinFragment, pops the PIN screen and then updates the PaymentNfcFragment
 * left on top. When the device is not logged in, creation redirects to MainActivity, and a stop
 * during an externally requested amount cancels the payment listener and finishes.
 */
package cz.quatano.trc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cz.quatano.trc.App;
import cz.quatano.trc.fragment.payment.PaymentNfcFragment;
import cz.quatano.trc.fragment.payment.PaymentPinFragment;
import cz.quatano.trc.fragment.registration.PinLoginFragment;

/**
 * Includes functionality for handling payment
 */
public class PaymentActivity extends MainActivity implements PaymentPinFragment.PinListener {

    public static Intent createPaymentIntent(Context context, String reference, int amount) {
        // The reference and the int amount go through putPinArgs; newFragmentIntent stores the
        // fragment class name and this bundle as extras that BaseFragmentActivity.onCreate reads
        // back.
        Bundle args = PaymentNfcFragment.putPinArgs(reference, amount, new Bundle());

        return newFragmentIntent(context, PaymentNfcFragment.class, args, PaymentActivity.class);
    }

    public static Intent createPaymentIntentForAmount(Context context, String reference, long amount,
            String originalOrderNumber) {
        // putReversalArgs takes the amount before the reference, the reverse of this method's
        // parameter order.
        Bundle args = PaymentNfcFragment.putReversalArgs(amount, reference, originalOrderNumber, new Bundle());

        return newFragmentIntent(context, PaymentNfcFragment.class, args, PaymentActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The redirect only starts MainActivity and finishes; super.onCreate below still runs,
        // which Android requires of every onCreate.
        if (!App.getInstance().isDeviceLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        super.onCreate(savedInstanceState);

        // Keep the screen on while this activity is shown
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true reports every key press as handled, so nothing here reacts to keys.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // All key events are consumed

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = this.getWindow().getDecorView();
        // The flags are applied again on each focus change so that the navigation bar is hidden
        // again after a dialog or a system overlay has taken focus.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public final Class<? extends Fragment> getFragmentClass() {
        // This choice only applies when the launching intent has no "fragment" extra, because
        // BaseFragmentActivity.onCreate prefers that extra.
        if (!App.getInstance().isDeviceLoggedIn())
            return PinLoginFragment.class;

        return PaymentNfcFragment.class;
    }

    @Override
    public final void onPinEntered(int pin) {
        // Pops the top back-stack entry at once, which is the PIN screen stacked above the payment
        // fragment.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * The PIN callbacks touch the fragment only when the current fragment is a PaymentNfcFragment.
     * Otherwise only popBackStackImmediate() runs.
     */
    @Override
    public final void onPinCancelled() {
        // The pop must finish before getCurrentFragment so the check sees the fragment beneath the
        // PIN screen.
        getSupportFragmentManager().popBackStackImmediate();
        if (getCurrentFragment() instanceof PaymentNfcFragment) {
            PaymentNfcFragment fragment = (PaymentNfcFragment) getCurrentFragment();
            fragment.setState(PaymentNfcFragment.STATE_FAIL);
            fragment.updateViews();
        }
    }

    @Override
    public final void onPinAccepted() {
        getSupportFragmentManager().popBackStackImmediate();
        // A null result is passed to onPaymentResult once the PIN is accepted.
        if (getCurrentFragment() instanceof PaymentNfcFragment)
            ((PaymentNfcFragment) getCurrentFragment()).onPaymentResult(null);
    }

    @Override
    public void onStop() {
        // super.onStop runs first, so BaseActivity reports the background transition before the
        // flag check.
        super.onStop();

        // STOP LISTENING FOR EXTERNAL INTENT SEND AMOUNT IF ACTIVITY IS STOPPED!
        if (App.getInstance().amountFlag.equals("flag_external_amount")) {
            // The listener is told that the payment was cancelled only when it is set, then the
            // activity finishes so the external payment does not wait in the background.
            if (App.getInstance().paymentListener != null)
                App.getInstance().paymentListener.onPaymentCanceled();
            finish();
        }
    }
}
