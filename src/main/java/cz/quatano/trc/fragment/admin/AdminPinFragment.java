/*
 * Changes the device PIN. The user enters the current PIN and the new one twice, and all three are
 * checked locally first. A background task then logs in with the value Prefs.loadSecret returns
 * for the current PIN, the device id and the new PIN. On success the task rewrites the stored
 * secret for the new PIN and replaces the app's device login. Results arrive as an ApiTaskKey
 * event keyed by LoginTask and getRequestCode(). A 403 reply is handled here to show remaining
 * attempts or a wait time on the current PIN field.
 */
package cz.quatano.trc.fragment.admin;

import android.os.Bundle;
import cz.quatano.trc.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.Prefs;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.LoginError;
import cz.quatano.trc.api.model.ReqPinChange;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.quatano.trc.utils.Utils;
import cz.mibebex.ui.UiUtil;

import retrofit.RetrofitError;

public class AdminPinFragment extends BaseAdminFragment implements TextWatcher {

    @BindView(R.id.next_button) Button mNext;
    @BindView(R.id.pin) EditText mPin;
    @BindView(R.id.pin2) EditText mPin2;
    @BindView(R.id.pin_current) EditText mPinCurrent;
    @BindView(R.id.progress) ProgressBar mProgress;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.admin_pin_title);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_pin, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPin.addTextChangedListener(this);
        mPin2.addTextChangedListener(this);
        mPinCurrent.addTextChangedListener(this);
    }


    @OnClick(R.id.next_button)
    public void onNextClick() {
        // Checks run in order and stop at the first failure: current PIN length, new PIN length,
        // the Utils.isNotBlocked test, then equality. Length must be exactly 4 characters.
        // Example: current "12" with new "12345" reports only the current PIN.
        if (mPinCurrent.getText().length() != 4) {
            mPinCurrent.requestFocus();
            mPinCurrent.setError(getString(R.string.error_pin_length));
            return;
        } else if (mPin.getText().length() != 4) {
            mPin.requestFocus();
            mPin.setError(getString(R.string.error_pin_length));
            return;
        } else if (!Utils.isNotBlocked(mPin.getText().toString())) {
            mPin.requestFocus();
            mPin.setError(getString(R.string.error_pin_blocked));
            return;
        } else if (!mPin.getText().toString().equals(mPin2.getText().toString())) {
            mPin2.requestFocus();
            mPin2.setError(getString(R.string.error_pin_mismatch));
            return;
        }

        UiUtil.hideKeyboard(getActivity(), mPin2);

        // The entered current PIN is used only as the argument to Prefs.loadSecret. The request
        // gets that result, the device id and the new PIN.
        ReqPinChange request = new ReqPinChange(Prefs.loadSecret(mPinCurrent.getText().toString()), Prefs.getDeviceId(),
                mPin.getText().toString());
        new LoginTask(newRequestCode(), request).start();
        updatePinState();
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Repeat potential results
        LoginTask.firePendingResult(new BaseApiTask.ApiTaskKey(LoginTask.class, getRequestCode()));

        updatePinState();
    }


    @Override
    public final void onPause() {
        super.onPause();
        UiUtil.hideKeyboard(getActivity(), mPin2);
    }


    private void updatePinState() {
        final BaseApiTask.ApiTaskKey key = new BaseApiTask.ApiTaskKey(LoginTask.class, getRequestCode());
        final boolean isRunning = BaseApiTask.isTaskRunning(key);
        // All three fields must be non-empty to enable the button; exact lengths are checked only
        // on click.
        mNext.setEnabled(!isRunning && mPinCurrent.getText().length() > 0 && mPin.getText().length() > 0 && mPin2.getText().length() > 0);
        mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
    }


    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        if (key.equals(LoginTask.class, getRequestCode())) {
            Bundle result = LoginTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                // Success
                Toast.makeText(getContext(), R.string.admin_pin_changed, Toast.LENGTH_LONG).show();

                // Back
                finishIfUnavailable();
            } else {
                handleErrorBundle(result);
            }

            updatePinState();
        }
    }


    @Override
    public final boolean handleHttpError(RetrofitError error, int statusCode) {
        // For 403 the body is read as LoginError. A positive count shows the attempts message with
        // that count; otherwise the timer message shows timer divided by 1000, so 30000 shows as
        // 30. Returning true skips the base handling.
        if (statusCode == 403) {
            LoginError loginError = (LoginError) error.getBodyAs(LoginError.class);
            mPinCurrent.setError(getString(loginError.getCount() > 0 ? R.string.pin_err_attempts : R.string.pin_err_timer,
                    loginError.getCount() > 0 ? loginError.getCount() : loginError.getTimer() / 1000L));
            mPinCurrent.requestFocus();

            return true;
        } else {
            return super.handleHttpError(error, statusCode);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not needed
    }


    @Override
    public void afterTextChanged(Editable s) {
        updatePinState();
    }

    // Nested classes

    private static class LoginTask extends BaseApiTask {

        public LoginTask(long reqCode, ReqPinChange request) {
            super(reqCode, request);

            // clearAllResults is called for the LoginTask class each time onNextClick builds a
            // task, before start().
            clearAllResults(LoginTask.class);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            ReqPinChange request = (ReqPinChange) data;

            // If login throws, the secret and device login below stay as they were.
            DeviceLogin login = getServer().login(request);

            // Regenerate secret
            Prefs.storeSecret(request.getSik(), request.getNewPin());

            // All OK, store
            App.getInstance().setDeviceLogin(login);

            // A boolean is enough here, since onApiResult only tests that "data" exists.
            returnData.putBoolean("data", true);
        }
    }
}
