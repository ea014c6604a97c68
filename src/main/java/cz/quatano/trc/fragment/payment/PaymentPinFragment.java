/*
 * Collects a four-digit EPIN from an on-screen keyboard and reports it to the attached activity
 * through PinListener. In local mode the digits go straight to onPinEntered; in server mode, set
 * by PaymentNfcFragment after an HTTP 406, a PutPinTask sends them for the redemption identified
 * by reqCode, and the result posted on the Otto bus leads either to onPinAccepted or to an error
 * showing the remaining attempts. Closing the screen or running out of attempts deletes the EPIN
 * on the server with DeletePinTask and calls onPinCancelled.
 */
package cz.quatano.trc.fragment.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.EpinBody;
import cz.quatano.trc.api.model.PaymentResult;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.ui.widget.KeyboardView;
import cz.quatano.trc.ui.widget.PinView;

import retrofit.RetrofitError;

/**
 * Fragment for entering the EPIN.
 *
 */
public class PaymentPinFragment extends BaseFragment implements BaseFragment.NoUpButton, KeyboardView.KeyboardListener, Runnable {

    @BindView(R.id.pin)
    PinView mPin;
    @BindView(R.id.keyboard)
    KeyboardView mKeyboard;
    @BindView(R.id.error)
    TextView mError;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    @BindView(R.id.close)
    ImageView mClose;

    /**
     * False means the PIN is passed to the listener with no network call.
     */
    boolean serverMode;
    private Handler handler;
    /**
     * Kept on the instance, so creating the view again on the same fragment shows the attempts
     * line.
     */
    private boolean firstShow = true;
    private PinListener listener;
    /**
     * Request code of the redemption the EPIN belongs to; when it is 0, closing sends no delete
     * request.
     */
    long reqCode;

    public interface PinListener {
        void onPinEntered(int pin);

        void onPinAccepted();

        void onPinCancelled();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mKeyboard.setKeyboardListener(this);
        // Restores typed digits saved under "text" by onSaveInstanceState.
        if (savedInstanceState != null) {
            mPin.setText(savedInstanceState.getString("text"));
        }

        if (!firstShow) {
            // next attempt -> show error message
            mError.setVisibility(View.VISIBLE);
            // The attempt count shown here is the fixed value 2, not a value read from the server.
            mError.setText(getString(R.string.epin_remaining_attempts, 2));
        } else {
            firstShow = false;
        }
    }

    @OnClick(R.id.close)
    void onCloseClick() {
        if (reqCode != 0) {
            // delete EPIN from server
            new DeletePinTask(reqCode).start();
        }

        // call callback with cancel
        listener.onPinCancelled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mPin != null) {
            outState.putString("text", mPin.getText());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDigit(char c) {
        mPin.appendChar(c);

        // Four digits complete the PIN. Local mode parses it as an int, so "0042" reaches the
        // listener as 42; server mode sends the digit string unchanged.
        if (mPin.getText().length() >= 4) {
            String text = mPin.getText();

            if (!serverMode) {
                listener.onPinEntered(Integer.parseInt(text));
            } else {
                Bundle queryArgs = new Bundle();
                queryArgs.putString("epin", text);
                queryArgs.putLong("reqCode", reqCode);
                // The task is keyed by reqCode, which onResult uses to match its result and
                // updateProgress uses to check whether it is running.
                new PutPinTask(reqCode, queryArgs).start();
                updateProgress();
            }
        }
    }

    private void updateProgress() {
        // The spinner is visible only while the PIN request for this reqCode is running.
        boolean loading = PutPinTask.isTaskRunning(new BaseApiTask.ApiTaskKey(PutPinTask.class, reqCode));
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fires any PutPinTask result pending for this key, then refreshes the spinner.
        PutPinTask.firePendingResult(new BaseApiTask.ApiTaskKey(PutPinTask.class, reqCode));
        updateProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(this);
    }

    @Subscribe
    public void onResult(BaseApiTask.ApiTaskKey taskKey) {
        if (taskKey.equals(PutPinTask.class, reqCode)) {
            Bundle result = BaseApiTask.retrieveResult(taskKey);
            // A missing result or one without "data" is handled as an error; in both cases the
            // typed digits are cleared for the next attempt.
            if (result == null || !result.containsKey("data")) {
                handleErrorBundle(result);
            } else {
                listener.onPinAccepted();
            }
            mPin.setText("");
            updateProgress();
        }
    }

    @Override
    public boolean handleHttpError(RetrofitError error, int status) {
        // A 406 body carries the remaining attempts: at 0 the server EPIN is deleted and the flow
        // is cancelled; the count is shown, the digits are cleared and a 300 ms vibration plays.
        // Other statuses go to the base handling.
        if (status == 406) {
            PaymentResult paymentResponse = (PaymentResult) error.getBodyAs(PaymentResult.class);
            if (paymentResponse.getEpinRemainingAttempts() == 0) {
                new DeletePinTask(reqCode).start();
                listener.onPinCancelled();
            }
            mError.setVisibility(View.VISIBLE);
            mError.setText(App.getInstance().getString(R.string.epin_remaining_attempts, paymentResponse.getEpinRemainingAttempts()));
            mPin.setText("");
            Vibrator vibro = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            vibro.vibrate(300);
            return true;
        }

        return super.handleHttpError(error, status);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement PinListener; any other context fails as soon as the
        // fragment attaches.
        if (context instanceof PinListener) {
            listener = (PinListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onBackspace() {
        String text = mPin.getText();
        // On an empty PIN backspace does nothing; otherwise it removes the last digit.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        mPin.setText(text.substring(0, text.length() - 1));
    }

    @Override
    public void onClearAll() {
        mPin.setText("");
    }

    @Override
    public void run() {
        // Refreshes the spinner whenever this fragment is run as a Runnable; onStop removes any
        // such pending post from the handler.
        updateProgress();
    }

    static class PutPinTask extends BaseApiTask {

        protected PutPinTask(long reqCode, Bundle args) {
            super(reqCode, args);
        }

        @Override
        protected void loadInBackground(Object arg, Bundle result) {
            Bundle bundle = (Bundle) arg;

            EpinBody body = new EpinBody();
            // The EPIN is sent as a string, and the redemption is identified by reqCode converted
            // to a string.
            body.setEpinTPC(bundle.get("epin") + "");
            result.putParcelable("data", getServer().redemptionPutEpin(
                    App.getInstance().deviceLogin.getToken(), bundle.getLong("reqCode") + "", body));
        }
    }

    static class DeletePinTask extends BaseApiTask {

        protected DeletePinTask(long reqCode) {
            // reqCode serves both as the task key and, boxed as a Long, as the argument cast back
            // in loadInBackground.
            super(reqCode, reqCode);
        }

        @Override
        protected void loadInBackground(Object arg, Bundle result) {
            Long reqCode = (Long) arg;

            getServer().redemptionDeleteEpin(
                    App.getInstance().deviceLogin.getToken(), reqCode + "");
            result.putBoolean("data", false);
        }
    }
}
