/*
 * Drives one card payment or reversal screen through a state machine stored in the fragment's
 * arguments Bundle, so the state is kept along with the fragment's arguments. NFC callbacks from
 * the hosting activity move it from idle to processing and then submit a ReqPayment or ReqReversal
 * through RedemptionTask; the result arrives through the Otto subscriber or is picked up in
 * onStart. When the submission is not rejected with an HTTP error, a RedemptionStatusTask is
 * polled every 500 ms until a final code, an HTTP error or the poll limit ends it. updateViews
 * renders each state, and one main-thread Handler drives both the progress indicator and the
 * polling, with onStop cancelling both.
 */
package cz.quatano.trc.fragment.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.activity.base.BaseNFCActivity;
import cz.quatano.trc.api.ApiUtils;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.PaymentResult;
import cz.quatano.trc.api.model.ReqPayment;
import cz.quatano.trc.api.model.ReqReversal;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.ui.widget.PageIndicator;
import cz.quatano.trc.ui.widget.SlideLayout;
import cz.quatano.trc.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment which manages the payment flow in communication with backend.
 *
 * It has different variant of views that are shown according to the internal state.
 *
 */
public class PaymentNfcFragment extends BaseFragment implements BaseNFCActivity.NFCConsumer, BaseFragment.NoUpButton {

    private static final String TAG = "PaymentNfcFragment";

    // Internal states
    private static final int STATE_IDLE = 0;
    /**
     * PROCESSING is entered when an NFC intent arrives in IDLE; card data then moves it to
     * WAITING_FOR_SERVER_RESULT, and an accepted submission moves it to
     * WAITING_FOR_REDEMPTION_STATUS.
     */
    private static final int STATE_PROCESSING = 1;
    private static final int STATE_WAITING_FOR_SERVER_RESULT = 3;
    private static final int STATE_WAITING_FOR_REDEMPTION_STATUS = 4;

    /**
     * Key of the current state inside getArguments(); a missing key reads as STATE_IDLE.
     */
    private static final String ARG_STATE = "state";

    /**
     * ERROR is set from an NFC read message, ERROR_ALLOW_RETRY from server or polling failures;
     * updateViews renders both the same way.
     */
    private static final int STATE_ERROR = 5;
    private static final int STATE_ERROR_ALLOW_RETRY = 6;
    private static final int STATE_SUCCESS = 7;
    /**
     * updateViews renders this as a denied result with the Next button; no method in this class
     * sets it.
     */
    public static final int STATE_FAIL = 8;
    /**
     * Set when the payment call answers HTTP 406, at which point the PIN entry fragment is opened
     * in server mode.
     */
    private static final int STATE_PIN_REQUIRED = 9;

    /**
     * Error text for the error states; onNfcData removes it before each new submission, and when
     * it is absent the generic server error string is shown.
     */
    private static final String ARG_ERROR = "error";
    /**
     * Amount as a string: onViewCreated parses it with Long.parseLong for display, while onNfcData
     * turns commas into dots and parses it as a double.
     */
    private static final String ARG_AMOUNT = "amount";
    /**
     * Absent for reversals and for payments started without putPinArgs, in which case getInt
     * yields 0.
     */
    private static final String ARG_EPIN = "epin";
    /**
     * Pass hash of the transaction being reversed, sent in ReqReversal alongside the new card's
     * hash.
     */
    private static final String ARG_PASS_HASH = "passHash";
    /**
     * Its presence alone makes isReversal return true.
     */
    private static final String ARG_TRANSACTION_ID = "transactionId";

    @BindView(R.id.progress_indicator)
    PageIndicator mProgressIndicator;
    @BindView(R.id.amount)
    TextView mAmount;
    @BindView(R.id.swipeRightButton)
    SlideLayout mSwipeRightButton;
    @BindView(R.id.message)
    TextView mMessage;
    @BindView(R.id.infoLayout)
    LinearLayout mInfoLayout;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.next)
    Button mNext;
    @BindView(R.id.ad)
    ImageView mAd;
    /**
     * The list order sets the stagger used by updateArrows.
     */
    @BindViews({R.id.ar1, R.id.ar2, R.id.ar3, R.id.ar4, R.id.ar5})
    List<ImageView> mArrows;

    /**
     * Created in onActivityCreated on the main thread; it runs progressRunnable every 100 ms and
     * pollRunnable 500 ms after each undecided status answer.
     */
    private Handler handler;
    /**
     * Elapsed-realtime start of the current progress cycle; 0 tells the next progress tick to
     * begin a new cycle at 0.
     */
    private long startTime = 0;
    /**
     * Incremented once per status answer that leads to another poll; onPollResult stops polling
     * once it exceeds 20.
     */
    private int pollCount = 0;

    /**
     * Fills bundle for this fragment with EPIN data.
     *
     * @param amount the amount to pay
     * @param pin the pin
     * @param args bundle where arguments should be put
     *
     * @return the same instance bundle as given in {@code args} argument but with data filled
     */
    public static Bundle putPinArgs(String amount, int pin, Bundle args) {
        // No ARG_TRANSACTION_ID is written, so a fragment built from these arguments acts as a
        // payment and sends this pin in ReqPayment.
        args.putString(PaymentNfcFragment.ARG_AMOUNT, amount);
        args.putInt(PaymentNfcFragment.ARG_EPIN, pin);
        return args;
    }

    /**
     * Fills bundle for this fragment with reversal data.
     *
     * @param transactionId ID of transaction to reverse
     * @param amount the amount to be reversed
     * @param passHash passHash from the previous transaction
     * @param args bundle where arguments should be put
     *
     * @return the same instance bundle as given in {@code args} argument (will modify it)
     */
    public static Bundle putReversalArgs(long transactionId, String amount, String passHash, Bundle args) {
        // Writing ARG_TRANSACTION_ID is what switches the fragment into reversal mode.
        args.putString(PaymentNfcFragment.ARG_AMOUNT, amount);
        args.putString(PaymentNfcFragment.ARG_PASS_HASH, passHash);
        args.putLong(PaymentNfcFragment.ARG_TRANSACTION_ID, transactionId);
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateViews sets the title again for every state.
        setTitleRes(R.string.pay_title);
        // The Handler must exist before onStart, which may post pollRunnable and, through
        // updateViews, start the progress ticks.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_nfc, container, false);
    }

    /**
     * Update visibility and animation of the arrows views.
     *
     * @param animate flag indicating whether to run animation
     */
    private void updateArrows(boolean animate) {
        // First pass: show every arrow, or clear its animation and hide it.
        for (int i = 0; i < mArrows.size(); i++) {
            ImageView view = mArrows.get(i);
            if (animate) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
        }

        if (animate) {
            for (int i = 0; i < mArrows.size(); i++) {
                final ImageView view = mArrows.get(i);
                Animation a = new AlphaAnimation(0f, 1f);
                // With five arrows, arrow i fades in over (5 - i) * 150 ms after an i * 150 ms
                // delay: arrow 0 takes 750 ms from 0, arrow 4 takes 150 ms from 600 ms, so every
                // first fade-in ends at 750 ms and later arrows light up faster.
                a.setDuration(mArrows.size() * 150 - (i * 150));
                a.setStartOffset(i * 150);
                // Reverse repeating makes each arrow fade in and out indefinitely until the
                // non-animated branch clears it.
                a.setRepeatCount(Animation.INFINITE);
                a.setRepeatMode(Animation.REVERSE);
                view.clearAnimation();
                view.setAnimation(a);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both loops so no progress update or status request runs while stopped; onStart
        // posts polling again and updateViews resumes the progress.
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Check whether this is transaction reversal or new payment transaction
     *
     * @return {@code true} is this is reversal
     */
    private boolean isReversal() {
        return getArguments().containsKey(ARG_TRANSACTION_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reversals show the amount with a leading minus.
        String minus = isReversal() ? "-" : "";
        DecimalFormat format = Utils.createCanadianFormat();

        // The amount string must parse as a whole long here, otherwise Long.parseLong throws
        // NumberFormatException.
        mAmount.setText(getString(R.string.trc_price_eur, minus + format.format(Long.parseLong(getArguments().getString(ARG_AMOUNT)))));

        mSwipeRightButton.touchViewId = R.id.cancel;
        mSwipeRightButton.slideViewId = R.id.arrows;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Renders the stored state first, which also resumes the progress indicator for the
        // waiting states.
        updateViews();

        // Polling was cancelled in onStop, so it is posted again after the usual 500 ms if a
        // status answer is still awaited.
        if (getState() == STATE_WAITING_FOR_REDEMPTION_STATUS) {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 500);
        }

        // A result already stored for this fragment's request code is handled here, in addition to
        // the delivery through onApiResult.
        Bundle result = BaseApiTask.retrieveResult(new BaseApiTask.ApiTaskKey(RedemptionTask.class, getRequestCode()));
        if (result != null) {
            onPaymentResult(result);
        }

        result = BaseApiTask.retrieveResult(new BaseApiTask.ApiTaskKey(RedemptionStatusTask.class, getRequestCode()));
        if (result != null) {
            onPollResult(result);
        }
    }

    @Override
    public boolean checkBatteryLevel(int level, int scale) {
        // Reports true for every level and scale, overriding the base check for this screen.
        return true;
    }

    @Override
    public void onNfcNewIntent() {
        // A new intent is acted on only in IDLE. It moves the screen to PROCESSING and starts the
        // progress from zero; in every other state it is ignored.
        if (getState() == STATE_IDLE) {
            setState(STATE_PROCESSING);
            restartProgress(true);
            updateViews();
        }
    }

    private void vibrate(boolean success) {
        Vibrator vibro = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Success plays two 100 ms pulses 100 ms apart (pattern wait 0, on 100, off 100, on 100,
        // no repeat); failure plays one 700 ms pulse.
        if (success) {
            // vibro positive pattern
            vibro.vibrate(new long[] { 0, 100, 100, 100}, -1);
        } else {
            // vibro error
            vibro.vibrate(700);
        }
    }

    @Override
    public void onNfcData(String passHash, String cardId) {
        // Card data is accepted only in IDLE or PROCESSING; once a request is in flight or a
        // result is shown, further reads are ignored, so a second tap cannot submit twice.
        if (getState() == STATE_IDLE || getState() == STATE_PROCESSING) {
            vibrate(true);

            // Drops earlier error text so a later error screen does not show a stale message.
            getArguments().remove(ARG_ERROR);
            setState(STATE_WAITING_FOR_SERVER_RESULT);
            updateViews();

            String amount = getArguments().getString(ARG_AMOUNT);
            int epin = getArguments().getInt(ARG_EPIN);

            // replace ',' with '.' in amount
            amount = amount.replaceAll(",", ".");
            // After the comma swap, "12,50" becomes "12.50" and parses to 12.5. A reversal request
            // also carries the reversed transaction's id and pass hash, while a payment request
            // carries the EPIN.
            ReqPayment req;
            if (isReversal()) {
                // Each submission asks newRequestCode() for a code and sends it as the request id;
                // the task and the later status polls are keyed by getRequestCode().
                req = new ReqReversal("" + newRequestCode(), Double.parseDouble(amount), passHash,
                        cardId, Prefs.getWaiterId(), getString(R.string.reservation_no), getArguments().getLong(ARG_TRANSACTION_ID), getArguments().getString(ARG_PASS_HASH));
            } else {
                req = new ReqPayment("" + newRequestCode(), Double.parseDouble(amount), passHash,
                        cardId, Prefs.getWaiterId(), getString(R.string.reservation_no), epin);
            }

            // The task's result reaches onPaymentResult through onApiResult or onStart.
            new RedemptionTask(getRequestCode(), req).start();
        }
    }

    @Override
    public void showNfcMessage(String errorMessage) {
        // NFC errors are shown only before a request is submitted; after that they are ignored.
        if (getState() == STATE_IDLE || getState() == STATE_PROCESSING) {
            vibrate(false);

            getArguments().putString(ARG_ERROR, errorMessage);
            setState(STATE_ERROR);
            updateViews();
        }
    }

    private int getState() {
        // Reads the state from the arguments Bundle rather than a field; a missing key means IDLE.
        return getArguments().getInt(ARG_STATE, STATE_IDLE);
    }

    /**
     * Sets the state copy into internal Arguments.
     *
     * @param state the new state
     */
    public final void setState(int state) {
        getArguments().putInt(ARG_STATE, state);
    }

    /**
     * Start or restart progress indicator. This is pretty trivial progress drawing
     * as it handles animation on itself rather than utilizing animation property.
     *
     * @param fullyRestart true for start new animation, false to animation resume
     */
    private void restartProgress(boolean fullyRestart) {
        if (fullyRestart) {
            startTime = 0;
        }
        // Runs one tick immediately; the tick posts itself again every 100 ms until stopProgress
        // or onStop removes it.
        progressRunnable.run();
    }

    private void stopProgress() {
        // Cancels the ticks and shows 0 but keeps startTime, so a later restartProgress(false)
        // continues the old cycle.
        handler.removeCallbacks(progressRunnable);
        mProgressIndicator.setProgress(0);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // A zero or negative startTime marks a new cycle: record the current time and show 0.
            if (startTime <= 0) {
                startTime = SystemClock.elapsedRealtime();

                // reset progress indicator
                mProgressIndicator.setProgress(0);
            } else {
                // one cycle of the progress takes 1500 ms, updated each 100 ms

                long runningTime = SystemClock.elapsedRealtime() - startTime;
                // runningTime 1000 ms gives 1000 * 100 / 1500 = 66 percent of the cycle; at 1600
                // ms it is 106 % 100 = 6, so the cycle wraps every 1.5 s.
                int perc = (int) (runningTime * 100L / 1500L) % 100;

                // scale it from 0 to 5
                perc = (int) (0.5f + perc * 0.05f);

                // Rounded to the nearest step: 66 becomes (int)(0.5 + 3.3) = 3 and 96 becomes 5,
                // so the indicator runs through 0 to 5 in each cycle.
                mProgressIndicator.setProgress(perc);
            }

            // Removing first keeps at most one pending tick even when run is called while one is
            // already queued.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 100);
        }
    };


    /**
     * Updates view accordingly to the internal state. This method also updates
     * the title.
     */
    public void updateViews() {
        // Each branch sets the title, the buttons, the arrows, the background, the message and the
        // progress; the result states also set the activity result that the caller receives when
        // finish is called.
        int state = getState();

        if (state == STATE_IDLE) {
            setTitleRes(R.string.pay_title);

            mNext.setVisibility(View.GONE);
            mSwipeRightButton.setVisibility(View.VISIBLE);
            mSwipeRightButton.setEnabled(true);
            updateArrows(true);

            // set the background of layout
            mInfoLayout.setBackgroundResource(R.color.pay_bg);

            mMessage.setText(R.string.waitr);
            mCancel.setText(isReversal() ? R.string.cancel_small:R.string.cancel);

            // progress
            mProgressIndicator.setVisibility(View.VISIBLE);
            // IDLE shows the indicator but stopped at 0; the animation starts only after
            // onNfcNewIntent.
            stopProgress();
        } else if (getState() == STATE_ERROR || getState() == STATE_ERROR_ALLOW_RETRY) {
            // Both error states look the same; RESULT_FIRST_USER gives the caller a non-OK result
            // if the screen is left here.
            setTitleRes(R.string.pay_result);

            mNext.setVisibility(View.GONE);
            mSwipeRightButton.setVisibility(View.VISIBLE);
            mSwipeRightButton.setEnabled(true);
            updateArrows(true);

            // set the background of layout
            mInfoLayout.setBackgroundResource(R.color.pay_bg_error);

            // Falls back to the generic server error when no error text was stored.
            String error = getArguments().getString(ARG_ERROR) == null ?
                    getString(R.string.payment_server_error) : getArguments().getString(ARG_ERROR);
            // The upper-cased heading differs for reversal and payment, and the error text goes on
            // the next line.
            mMessage.setText(getString(isReversal() ? R.string.payr_col_07 : R.string.payr_col_01).toUpperCase() + "\n" +
                    error);
            mCancel.setText(isReversal() ? R.string.cancel_reversal: R.string.cancel_payment);

            // progress
            mProgressIndicator.setVisibility(View.GONE);

            // result RESULT_FIRST_USER
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            stopProgress();
        } else if (getState() == STATE_PIN_REQUIRED) {
            setTitleRes(R.string.pay_result);

            // Only Next is offered; the message, background and cancel label keep what the
            // previous state set.
            mNext.setVisibility(View.VISIBLE);
            mSwipeRightButton.setVisibility(View.INVISIBLE);
            mSwipeRightButton.setEnabled(false);
            updateArrows(false);

            // progress
            mProgressIndicator.setVisibility(View.GONE);

            // result RESULT_FIRST_USER
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            stopProgress();

        } else if (getState() == STATE_SUCCESS) {
            setTitleRes(R.string.pay_result);

            mNext.setVisibility(View.VISIBLE);
            mSwipeRightButton.setVisibility(View.INVISIBLE);
            mSwipeRightButton.setEnabled(false);
            updateArrows(false);

            // set the background of layout
            mInfoLayout.setBackgroundResource(R.color.pay_bg_success);

            // set text
            mMessage.setText(getString(R.string.payr_suc_01).toUpperCase());
            // A reversal adds a second line to the success message; the denied branch does the
            // same.
            if (isReversal()) {
                mMessage.append("\n" + getString(R.string.payr_rev_on));
            }

            // progress
            mProgressIndicator.setVisibility(View.GONE);

            // result RESULT_OK
            getActivity().setResult(Activity.RESULT_OK);
            stopProgress();
        } else if (getState() == STATE_FAIL) {
            setTitleRes(R.string.pay_result);

            mNext.setVisibility(View.VISIBLE);
            mSwipeRightButton.setVisibility(View.INVISIBLE);
            mSwipeRightButton.setEnabled(false);
            updateArrows(false);

            // set the background of layout
            mInfoLayout.setBackgroundResource(R.color.pay_bg_error);

            // set text
            mMessage.setText(getString(R.string.tr_auth_denied).toUpperCase());
            if (isReversal()) {
                mMessage.append("\n" + getString(R.string.payr_rev_on));
            }

            // progress
            mProgressIndicator.setVisibility(View.GONE);

            // result RESULT_FIRST_USER
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            stopProgress();
        } else if (getState() == STATE_WAITING_FOR_SERVER_RESULT || getState() == STATE_PROCESSING || getState() == STATE_WAITING_FOR_REDEMPTION_STATUS) {
            setTitleRes(R.string.pay_title);

            mNext.setVisibility(View.GONE);
            mSwipeRightButton.setVisibility(View.VISIBLE);
            mSwipeRightButton.setEnabled(false);
            updateArrows(false);

            // set the background of layout
            mInfoLayout.setBackgroundResource(R.color.pay_bg);

            // and the text:
            mMessage.setText(getState() == STATE_PROCESSING ? R.string.wait : R.string.val_nfc);
            mCancel.setText(isReversal() ? R.string.cancel_small:R.string.cancel);

            // progress
            mProgressIndicator.setVisibility(View.VISIBLE);
            // false resumes the current cycle, so repeated calls to updateViews do not make the
            // indicator jump back to 0.
            restartProgress(false);
        }
    }

    @OnClick(R.id.swipeRightButton)
    public void onCancelClicked() {
        // Reports the outcome to the app-wide payment listener before finishing, whichever control
        // was used.
        notifyFlowListener();
        // finish
        getActivity().finish();
    }

    @OnClick(R.id.next)
    public void onNextClicked() {
        notifyFlowListener();
        // finish
        getActivity().finish();
    }

    /**
     * Any state other than SUCCESS, including the error and PIN-required states, is reported as a
     * cancel; nothing is reported when no listener is set.
     */
    private void notifyFlowListener() {
        if (getState() == STATE_SUCCESS) {
            if (App.getInstance().paymentListener != null) {
                // notify successful payment
                App.getInstance().paymentListener.onPaymentDone();
            }
        } else {
            if (App.getInstance().paymentListener != null) {
                // notify cancel
                App.getInstance().paymentListener.onPaymentCanceled();
            }
        }
    }

    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey resultTaskKey) {
        // Both checks match the task class and this fragment's request code, so results of other
        // tasks posted on the bus are ignored.
        if (resultTaskKey.getTaskClass().equals(RedemptionTask.class)
                && resultTaskKey.getReqCode() == getRequestCode()) {
            Bundle result = RedemptionTask.retrieveResult(resultTaskKey);
            onPaymentResult(result);
        }
        if (resultTaskKey.getTaskClass().equals(RedemptionStatusTask.class)
                && resultTaskKey.getReqCode() == getRequestCode()) {
            Bundle result = RedemptionStatusTask.retrieveResult(resultTaskKey);
            onPollResult(result);
        }
    }

    /**
     * Sends the payment or reversal request and stores only a true "data" marker, without the
     * response body; onPaymentResult treats any result without an HTTP error as accepted.
     */
    private static class RedemptionTask extends BaseApiTask {

        protected RedemptionTask(long reqCode, ReqPayment payment) {
            // clearAllResults drops stored results of earlier RedemptionTask instances, so only
            // this request's result can be retrieved later.
            super(reqCode, payment);

            // we can have only one
            clearAllResults(RedemptionTask.class);
        }

        @Override
        protected void loadInBackground(Object arg, Bundle result) {
            // retrieve request from arg
            ReqPayment req = (ReqPayment) arg;

            // Authenticates with the device token and a fresh nonce; the card's pass hash is
            // wrapped with the same nonce, which is also sent as its own parameter.
            String token = App.getInstance().deviceLogin.getToken();
            long time = newNonce();
            getServer().redemption(token, wrapPassHash(req.getPassHash(), time),
                    time, req);
            result.putBoolean("data", true);
        }
    }

    /**
     * Example outcomes: status 500 shows the generic server error, 406 opens the PIN screen, and
     * 409 with a message in the body shows that message; a non-HTTP error or a success moves on to
     * status polling.
     */
    public final void onPaymentResult(Bundle result) {
        boolean polling = false;
        if (result != null && result.containsKey("error")) {
            RetrofitError error = (RetrofitError) result.getSerializable("error");
            if (error != null && error.getKind() == RetrofitError.Kind.HTTP) {

                try {
                    // The body is parsed before the status is checked, so any status whose body
                    // cannot be read as PaymentResult ends up in the catch block instead.
                    PaymentResult paymentResult = (PaymentResult) error.getBodyAs(PaymentResult.class);
                    if (error.getResponse().getStatus() == 500) {
                        getArguments().putString(ARG_ERROR, getString(R.string.payment_server_error));
                    } else if (error.getResponse().getStatus() == 406) {
                        getArguments().putString(ARG_ERROR, getString(R.string.payment_invalid_pin));
                        // 406 means the server wants the EPIN: the PIN fragment gets this request
                        // code and server mode, so it sends the PIN for this same redemption, and
                        // the method returns without polling.
                        setState(STATE_PIN_REQUIRED);
                        PaymentPinFragment fragment = new PaymentPinFragment();
                        fragment.serverMode = true;
                        fragment.reqCode = getRequestCode();
                        ((BaseFragmentActivity) getActivity()).replaceFragment(fragment, true, false);
                        updateViews();
                        return;
                    } else {
                        // Other statuses show the server's message when the body carries one.
                        getArguments().putString(ARG_ERROR, paymentResult.getMessage() != null ? paymentResult.getMessage() : getString(R.string.payment_server_error));
                    }
                } catch (Exception ex) {
                    // 403 gets the invalid-PIN text; any other unreadable error goes to the base
                    // handleHttpError.
                    if (error.getResponse().getStatus() == 403) {
                        getArguments().putString(ARG_ERROR, getString(R.string.payment_invalid_pin));
                    } else {
                        handleHttpError(error, error.getResponse().getStatus());
                    }
                }

                // Every HTTP error path except 406 ends here, leaving the user the choice to retry
                // or cancel.
                setState(STATE_ERROR_ALLOW_RETRY);
                updateViews();

                return;
            } else {
                // A non-HTTP error is not treated as a failure; the status polls decide the
                // outcome.
                polling = true;
            }
        } else {
            polling = true;
        }

        if (polling) {
            // if ok, then start polling
            setState(STATE_WAITING_FOR_REDEMPTION_STATUS);
            // The first status request is sent at once; onPollResult schedules any later ones.
            pollRunnable.run();
        }
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends one status request keyed by the current request code; its result
            // arrives in onPollResult.
            new RedemptionStatusTask(getRequestCode()).start();
        }
    };

    /**
     * Stops on any HTTP error, on code "00" (success), on any other non-null code (error with the
     * server's message), and after too many undecided answers; a null code or a non-HTTP error
     * leads to another poll.
     */
    private void onPollResult(Bundle result) {
        if (result != null && result.containsKey("error")) {
            RetrofitError error = (RetrofitError) result.getSerializable("error");
            if (error != null && error.getKind() == RetrofitError.Kind.HTTP) {
                Response resp = error.getResponse();
                // 404 gets its own message; other statuses show the numeric code.
                if (resp.getStatus() == 404) {
                    getArguments().putString(ARG_ERROR, getString(R.string.error_message_witness_common));
                    // allow retry
                    setState(STATE_ERROR_ALLOW_RETRY);
                    updateViews();
                    handler.removeCallbacks(pollRunnable);
                    return;
                } else {
                    getArguments().putString(ARG_ERROR, getString(R.string.payment_http_error, resp.getStatus() + ""));
                    // allow retry
                    setState(STATE_ERROR_ALLOW_RETRY);
                    updateViews();
                    handler.removeCallbacks(pollRunnable);
                    return;
                }
            } else {
                int maxPolling = 20;
                // pollCount is checked before it is incremented, so the first 21 undecided answers
                // each schedule another poll and the 22nd stops, after about 21 waits of 500 ms,
                // or 10.5 s, plus request time.
                if (pollCount > maxPolling) { //stop polling and show error
                    getArguments().putString(ARG_ERROR, getString(R.string.payment_message_warning_server_slow));

                    // allow retry
                    setState(STATE_ERROR_ALLOW_RETRY);
                    updateViews();
                    handler.removeCallbacks(pollRunnable);
                    return;
                }
            }
        }

        if (result != null && result.containsKey("data")) {
            PaymentResult redemptionStatus = result.getParcelable("data");
            String status = redemptionStatus.getCode();


            // "00" is the only success code; any other non-null code is final and is shown as an
            // error with the server's message.
            if ("00".equals(status)) {
                setState(STATE_SUCCESS);
                updateViews();
                handler.removeCallbacks(pollRunnable);
                return;
            } else if (redemptionStatus.getCode() != null){
                getArguments().putString(ARG_ERROR, redemptionStatus.getMessage());
                // allow retry
                setState(STATE_ERROR_ALLOW_RETRY);
                updateViews();
                handler.removeCallbacks(pollRunnable);
                return;
            } else {
                // A null code means the status is not decided yet; the same limit applies, but
                // with a different message.
                int maxPolling = 20;
                if (pollCount > maxPolling) { //stop polling and show error
                    getArguments().putString(ARG_ERROR, getString(R.string.error_message_witness_common));
                    // allow retry
                    setState(STATE_ERROR_ALLOW_RETRY);
                    updateViews();
                    handler.removeCallbacks(pollRunnable);
                    return;
                }
            }
        }

        // Reached by undecided answers and non-HTTP errors that are still within the limit.
        pollCount ++;
        // poll again after 500 ms

        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 500);
    }

    private static class RedemptionStatusTask extends BaseApiTask {

        protected RedemptionStatusTask(long reqCode) {
            // The request code, as a string, is both the task argument and the id that is queried
            // on the server.
            super(reqCode, String.valueOf(reqCode));

            // we can have only one
            clearAllResults(RedemptionStatusTask.class);
        }

        @Override
        protected void loadInBackground(Object arg, Bundle result) {
            String token = App.getInstance().deviceLogin.getToken();
            PaymentResult response = getServer().redemptionStatus(token, (String) arg);
            // onPollResult reads the code and message from this PaymentResult.
            result.putParcelable("data", response);
        }
    }

    @Override
    public void loadCardLogos() {
        super.loadCardLogos();

        // Nothing is loaded while the fragment is detached or when the app has no ads.
        if (getActivity() != null) {
            // load ad into ImageView
            if (App.getInstance().getAds() != null) {
                ApiUtils.picasso().load(App.getInstance().getAds().getAd())
                        .fit().centerInside().into(mAd);
            }
        }
    }
}
