/*
 * Collects a payment amount from an on-screen keypad, lets the user pick a waiter, and starts the
 * payment activity. The amount is held as a string in the fragment arguments under 'amount', with
 * ',' as the decimal separator; setAmount and getAmount read and write it, and each keypad
 * callback edits it and then calls refreshView, which redraws the amount, the next button state
 * and the waiter spinner. Limits come from the first supported card type, stored in
 * onActivityCreated, and from the terminal type. When amountFlag is 'flag_external_amount',
 * onStart takes the amount from the App instance and onStop finishes the activity.
 */
package cz.quatano.trc.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HelpActivity;
import cz.quatano.trc.activity.PaymentActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.SupportedCardTypes;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.ui.widget.KeyboardView;
import cz.quatano.trc.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment enter amount screen.
 * <p>
 * Extends {@link BaseFragment}
 * Implements {@link SimpleAlertDialogFragment.DialogResultListener}
 * {@link BaseFragment.InfoButton}
 * {@link PaymentPinFragment.PinListener}
 * {@link KeyboardView.KeyboardListener}
 */
public class PaymentFragment extends BaseFragment
        implements SimpleAlertDialogFragment.DialogResultListener,
                   BaseFragment.InfoButton,
                   PaymentPinFragment.PinListener,
        KeyboardView.KeyboardListener {

    /**
     * Cleared in onPinEntered for external amounts, so onStop skips the cancel callback once a
     * payment activity has been started.
     */
    private boolean keepAmount = true;
    /**
     * Backing list for waiterAdapter; refreshView replaces its contents with the App instance's
     * waiters.
     */
    private List<Waiter> waiters = new ArrayList<>();
    private ArrayAdapter<Waiter> waiterAdapter;
    /**
     * First entry of the device login's supported card types, or null when there are none; null
     * makes isAmountWithinLimit use a limit of 0 and makes B2B validation use -1.
     */
    private SupportedCardTypes cardTypes;
    @BindView(R.id.payment_amount) TextView mAmount;
    @BindView(R.id.number_pad) KeyboardView mKeyboardView;
    @BindView(R.id.payment_next) Button mNext;
    @BindView(R.id.payment_spinner) Spinner mWaitersSpinner;
    @BindView(R.id.payment_no_waiter) TextView mNoWaiter;

    @SuppressWarnings("SameReturnValue")
    @Override
    public int getInfoId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.title_amount);
        waiterAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, waiters);
        waiterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWaitersSpinner.setAdapter(waiterAdapter);

        // Both checks guard get(0), which would fail on a null or empty list.
        if (App.getInstance().deviceLogin.getSupportedCardTypes() != null &&
            !App.getInstance().deviceLogin.getSupportedCardTypes().isEmpty()) {

            cardTypes = App.getInstance().deviceLogin.getSupportedCardTypes().get(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            showHelp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showHelp() {
        String waiterName = getString(R.string.dialog_default_waiter_name);
        // The default waiter name string is used when no waiter is selected.
        Waiter selectedWaiter = App.getInstance().getSelectedWaiter();
        if (selectedWaiter != null) {
            waiterName = selectedWaiter.getName();
        }

        startActivity(HelpActivity.createIntent(getAmount(), waiterName, getActivity()));
    }

    private void showErrorDialog() {
        new SimpleAlertDialogFragment()
                .setTitleRes(R.string.error_rb_amount_title)
                .setMessageRes(R.string.error_rb_amount_message)
                .setPositiveRes(R.string.back)
                .setTargetWithRequestCode(this, 0)
                .show(getFragmentManager());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mKeyboardView.setKeyboardListener(this);
        mWaitersSpinner.setAdapter(waiterAdapter);

        mWaitersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen waiter's id; position indexes waiters, the list behind the
                // adapter.
                Prefs.setWaiterId(waiters.get(position).getWaiterId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // -1 records that no waiter is chosen.
                Prefs.setWaiterId(-1);
            }
        });
    }

    private void refreshView() {
        // getAmount returns "0" for a missing value, so the button is off both with no input and
        // with a typed zero.
        mNext.setEnabled(!getAmount().equals("0"));
        waiters.clear();
        waiters.addAll(App.getInstance().waiters);
        waiterAdapter.notifyDataSetChanged();

        Waiter selectedWaiter = App.getInstance().getSelectedWaiter();
        // An unknown or null selected waiter falls back to index 0.
        int selectedIndex = waiters.indexOf(selectedWaiter);
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        mWaitersSpinner.setSelection(selectedIndex);

        // With no waiters the spinner is hidden and the no-waiter text is shown instead.
        if (waiters.isEmpty()) {
            mWaitersSpinner.setVisibility(View.GONE);
            mNoWaiter.setVisibility(View.VISIBLE);
        } else {
            mWaitersSpinner.setVisibility(View.VISIBLE);
            mNoWaiter.setVisibility(View.GONE);
        }

        DecimalFormat df = Utils.createCanadianFormat();

        System.out.println();

        // The amount string is parsed as an integer and formatted with the Canadian format before
        // it goes into the amount string resource.
        mAmount.setText(getString(R.string.payment_amount, df.format(Integer.parseInt(getAmount()))));

        // Only B2C terminals colour the amount: blue when it is within the card limit, red
        // otherwise.
        if("B2C".equals(App.getInstance().deviceLogin.getTerminalType())){
        mAmount.setTextColor(isAmountWithinLimit(getAmount()) ?
                                     getResources().getColor(R.color.text_blue) :
                                     getResources().getColor(R.color.red));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden; input comes from the keypad view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if(App.getInstance().amountFlag.equals("flag_external_amount")) {
            String amount = App.getInstance().amountValue;

            if(amount != null) {
                // A numeric external amount is stored as is; 'NaN', 'error' and
                // 'amount_parameter_missing' show the amount error dialog, while 'bad_scheme' and
                // any other text leave the amount unchanged.
                if(Utils.isNumeric(amount)) {
                    setAmount(amount);
                }
                else {
                    switch(amount) {
                        case "NaN":
                            showErrorDialog();
                            break;
                        case "error":
                            showErrorDialog();
                            break;
                        case "bad_scheme":
                            break;
                        case "amount_parameter_missing":
                            showErrorDialog();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        refreshView();
        if (Prefs.isFirstCall("helpScreen")) {
            showHelp();
        }

        // An admin session that is still present, with a token other than 'no-data', is deleted on
        // the server each time this screen starts.
        if (App.getInstance().adminLogin != null && !App.getInstance().adminLogin.getAdminToken().equals("no-data")) {
            new DeleteAdminLoginTask().start();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.payment_next)
    public void onNextClicked() {
        // Nothing happens for an empty or zero amount.
        if (getAmount().equals("0")) {
            return;
        }

        if (isAmountWithinLimit(getAmount())) {
            // NFC must be enabled to pay: unsupported shows a plain error, disabled offers the NFC
            // settings through request code 1 (handled in onPositive), and any other status
            // returns silently.
            switch (Utils.getNfcStatus()) {
                case NOT_SUPPORTED:
                    new SimpleAlertDialogFragment()
                            .setMessageRes(R.string.error_cannot_use_nfc)
                            .setPositiveRes(R.string.back)
                            .setTargetWithRequestCode(this, 0)
                            .show(getFragmentManager());
                    return;
                case DISABLED:
                    new SimpleAlertDialogFragment()
                            .setMessageRes(R.string.nfc_disabled)
                            .setPositiveRes(R.string.settings)
                            .setNegativeRes(R.string.ignore)
                            .setTargetWithRequestCode(this, 1)
                            .show(getFragmentManager());
                    return;
                case ENABLED:
                    break;
                default:
                    return;
            }
            // The payment starts only when checkBatteryLevel, given 10 and a low-battery message,
            // returns true; it is started with a pin of 0.
            if (checkBatteryLevel(10, R.string.error_rb_low_battery)) {
                onPinEntered(0);
            }
        } else {
            new SimpleAlertDialogFragment()
                    .setMessageRes(R.string.error_rb_amount_exceeded_msg)
                    .setPositiveRes(R.string.back)
                    .show(getFragmentManager());
        }
    }

    @Override
    public void onPinEntered(int pin) {
        // Request code 1 ties the result to onActivityResult, which clears the amount unless the
        // result code is 1.
        startActivityForResult(PaymentActivity.createPaymentIntent(getActivity(), getAmount(), pin), 1);
        if(App.getInstance().amountFlag.equals("flag_external_amount"))
            keepAmount = false;
    }

    @Override
    public void onPinAccepted() {
        // nothing
    }

    @Override
    public void onPinCancelled() {
        // Cancelling the PIN closes the whole activity.
        getActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only in external-amount mode: the activity is finished whenever this fragment stops, and
        // the payment listener gets onPaymentCanceled unless onPinEntered already cleared
        // keepAmount.
        if(App.getInstance().amountFlag.equals("flag_external_amount")) {
            if(keepAmount ) {
                App app = App.getInstance();
                if (app.amountFlag.equals("flag_external_amount") && app.paymentListener != null) {
                    app.paymentListener.onPaymentCanceled();
                }
            }
            getActivity().finish();
        }
    }

    private void setAmount(String amount) {
        // A null amount is stored as null, which getAmount then reads as "0".
        getArguments().putString("amount", amount);
    }

    private String getAmount() {
        String amount = getArguments().getString("amount");
        // Null and empty both map to "0", so callers never see an empty string.
        if (TextUtils.isEmpty(amount)) {
            amount = "0";
        }

        return amount;
    }

    @Override
    public void onPositive(int requestCode) {
        // Only request code 1, the NFC-disabled dialog, opens the system NFC settings; dialogs
        // with code 0 just close.
        if (requestCode == 1) {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        }
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Any result code other than 1 from the payment activity clears the amount; for
            // example, returning with 0 resets the display to 0.
            if (resultCode != 1) {
                onClearAll();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClearAll() {
        setAmount(null);
        refreshView();
    }

    @Override
    public void onBackspace() {
        String amount = getAmount();
        // Drops the last character; "5" becomes "", which getAmount reads as "0", and "0" behaves
        // the same way.
        amount = amount.substring(0, amount.length() - 1);
        setAmount(amount);
        refreshView();
    }

    @Override
    public void onDigit(char digit) {
        if (digit >= '0' && digit <= '9') {
            String amount;
            // A lone zero is replaced rather than appended to, so typing 5 on "0" gives "5", not
            // "05".
            if (getAmount().equals("0")) {
                amount = String.valueOf(digit);
            } else {
                amount = getAmount() + digit;
            }

            // The new string is kept only if isValidAmount accepts it; otherwise the digit is
            // ignored, though the view still refreshes.
            if (isValidAmount(amount)) {
                setAmount(amount);
            }
        } else if (digit == '.' && !getAmount().contains(",")) {
            setAmount(getAmount() + ",");
        }
        refreshView();
    }

    private boolean isValidAmount(String amount) {
        // The comma becomes a point so BigDecimal can parse it; for example, "12,5" becomes 12.5.
        amount = amount.replaceAll(",", ".");
        BigDecimal amountDecimal = new BigDecimal(amount);

        if (App.getInstance().deviceLogin.getTerminalType().equals("B2B")) {
            // B2B caps the typed amount at the card limit minus one, so a limit of 1000 allows at
            // most 999; without card types the cap is -1, so any amount fails. Other terminals cap
            // at 999.
            BigDecimal limitDecimal = BigDecimal.valueOf((cardTypes != null) ? (cardTypes.getLimit() - 1) : -1);
            if (amountDecimal.compareTo(limitDecimal) > 0) {
                return false;
            }
        } else {
            BigDecimal limitDecimal = BigDecimal.valueOf(999);
            if (amountDecimal.compareTo(limitDecimal) > 0) {
                return false;
            }
        }

        if (App.getInstance().deviceLogin.getTerminalType().equals("B2B")) {
            // B2B allows up to seven decimal places, other terminals two.
            if (Utils.countDecimalPlaces(amountDecimal) > 7) {
                return false;
            }
        } else {
            if (Utils.countDecimalPlaces(amountDecimal) > 2) {
                return false;
            }
        }

        return true;
    }

    private boolean isAmountWithinLimit(String amount) {
        if (!isValidAmount(amount)) {
            return false;
        }

        amount = amount.replaceAll(",", ".");
        BigDecimal amountDecimal = new BigDecimal(amount);
        // The limit itself is accepted here through <=; for example, with a limit of 500, 500
        // passes and 500.01 does not. Without card types the limit is 0.
        BigDecimal limitDecimal = BigDecimal.valueOf((cardTypes != null) ? cardTypes.getLimit() : 0);
        return amountDecimal.compareTo(limitDecimal) <= 0;
    }

    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // On success the admin login is replaced with an empty one; any failure goes to
        // handleErrorBundle, and the view is refreshed either way.
        if (key.equals(DeleteAdminLoginTask.class, 0)) {
            Bundle result = DeleteAdminLoginTask.retrieveResult(key);

            if (null != result && result.containsKey("data")) {
                App.getInstance().adminLogin = new App.EmptyAdminLogin();
            } else {
                handleErrorBundle(result);
            }

            refreshView();
        }
    }

    /**
     * Deletes the admin session on the server with the current admin token and a fresh nonce, then
     * puts true under 'data', the key onApiResult checks for.
     */
    private static class DeleteAdminLoginTask extends BaseApiTask {
        protected DeleteAdminLoginTask() {
            super(0);
        }

        @Override
        protected void loadInBackground(Object o, Bundle bundle) {
            long nonce = newNonce();
            getServer().deleteAdmin(App.getInstance().adminLogin.getAdminToken(), nonce);
            bundle.putBoolean("data", true);
        }
    }
}
