/*
 * Asks for the admin password, hashes it with Hash.hash and logs in through LoginTask. Each
 * attempt gets a timestamp request id stored in the arguments under "loadTaskRequest", and that id
 * is used for the running check, the pending-result replay and the filtering of bus events. On
 * success the AdminLogin is saved in App, the listener gets the password hash, and the dialog
 * closes. On failure the dialog stays open and handleError deals with the result. A 403 response
 * puts an attempt-count or lock-time message on the field. The neutral "forgot" button reports
 * onCancelled.
 */
package cz.quatano.trc.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.AdminLogin;
import cz.quatano.trc.api.model.LoginError;
import cz.mibebex.hash.Hash;

import retrofit.RetrofitError;

public class AdminAuthDialog extends BaseDialogFragment<AdminAuthDialog> {

    @BindView(R.id.password)
    EditText mPassword;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    /**
     * The whole password layout is hidden while logging in, not just the EditText.
     */
    @BindView(R.id.passLayout)
    View mPassLayout;

    private boolean inputModeSet = false;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && !inputModeSet) {
            inputModeSet = true;
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    @Override
    protected final void configureBuilder(final Bundle savedInstanceState, MaterialDialog.Builder builder) {
        super.configureBuilder(savedInstanceState, builder);
        final View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_admin_auth, null);
        ButterKnife.bind(this, content);
        builder.title(getTitle());
        builder.customView(content, true);
        builder.positiveText(getPositiveText());
        builder.neutralText(getNeutralText());
        builder.canceledOnTouchOutside(false);
        builder.buttonsGravity(GravityEnum.END);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog dialog) {
                final DialogResultListener listener = getListener(DialogResultListener.class);
                if (listener != null) {
                    // The neutral button carries the admin_auth_forgot label, and pressing it
                    // reports onCancelled before closing.
                    listener.onCancelled();
                }
                AdminAuthDialog.this.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                AdminAuthDialog.this.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                if (!TextUtils.isEmpty(mPassword.getText()) && !BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()))) {
                    // A new id for each attempt gives a new task key. It is written to the
                    // arguments before the task starts, so getTaskRequestId and a recreated
                    // fragment both see the current attempt.
                    long id = System.currentTimeMillis();
                    AdminAuthDialog.this.getArguments().putLong("loadTaskRequest", id);
                    // Only the hash goes to the task. It is wrapped again with a nonce in
                    // loadInBackground.
                    String password = Hash.hash(mPassword.getText().toString());
                    new LoginTask(id, password).start();
                }
                updateProgressVisibility();
            }
        });
        builder.autoDismiss(false);
        mPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same guard and start as onPositive, so the IME "go" action submits the login.
                if (!TextUtils.isEmpty(mPassword.getText()) && !BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()))) {
                    long id = System.currentTimeMillis();
                    getArguments().putLong("loadTaskRequest", id);
                    String password = Hash.hash(mPassword.getText().toString());
                    new LoginTask(id, password).start();
                }
                updateProgressVisibility();
                return true;
            }
        });
        // Prefilled from the "password" argument. If that argument is absent, setText(null) leaves
        // the field empty.
        mPassword.setText(getArguments().getString("password"));
    }

    @Override
    protected final String getPositiveText() {
        return getString(R.string.admin_auth_login);
    }

    @Override
    protected final String getNeutralText() {
        return getString(R.string.admin_auth_forgot);
    }

    @Override
    protected final String getNegativeText() {
        return getString(R.string.dialog_cancel);
    }

    @Override
    protected final String getTitle() {
        return getString(R.string.admin_auth_title);
    }

    private long getTaskRequestId() {
        return getArguments().getLong("loadTaskRequest", 0);
    }

    private void updateProgressVisibility() {
        final boolean running = BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()));
        mPassLayout.setVisibility(running ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        App.getMainThreadBus().register(this);
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(LoginTask.class, getTaskRequestId()));
        updateProgressVisibility();
    }

    @Override
    public final void onPause() {
        App.getMainThreadBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onApiResult(final BaseApiTask.ApiTaskKey key) {
        // Only the latest attempt's id matches, so results of earlier attempts are ignored.
        if (!key.equals(LoginTask.class, getTaskRequestId())) {
            return;
        }
        final Bundle result = LoginTask.retrieveResult(key);
        if (result == null || !result.containsKey("data")) {
            // The dialog stays open on failure so the user can retry. The updateProgressVisibility
            // call below shows the field again.
            handleError(result);
        } else {
            AdminLogin data = result.getParcelable("data");
            // Stored in App before the listener runs, so the listener can already read the new
            // login.
            App.getInstance().adminLogin = data;
            final DialogResultListener listener = getListener(DialogResultListener.class);
            if (listener != null) {
                // The hash comes from setPassHash in the task, where it is the same hash that was
                // sent to the server.
                listener.onResult(getRequestCode(), data.getPassHash());
            }
            dismiss();
        }
        updateProgressVisibility();
    }

    @Override
    protected final boolean onRequestError(RetrofitError error, int responseCode) {
        if (responseCode == 403) {
            // Parse the response body.
            LoginError respError = (LoginError) error.getBodyAs(LoginError.class);
            // Deadline of the login lock, measured on the elapsedRealtime() clock.
            long timer = SystemClock.elapsedRealtime() + respError.getTimer();
            getArguments().putLong("loginErrorTimer", timer);
            // For example, a count of 2 gives the attempts message. A count of 0 with a timer of
            // 30500 ms gives the timer message with 30, because the integer division by 1000 drops
            // the rest.
            mPassword.setError(respError.getCount() > 0 ? getString(R.string.login_err_attempts, respError.getCount()) :
                    getString(R.string.login_err_timer, respError.getTimer()/1000L));
            // Returning true stops handleError from also showing its generic HTTP-status toast.
            return true;
        } else {
            return super.onRequestError(error, responseCode);
        }
    }

    public interface DialogResultListener extends BaseDialogResultListener {
        void onCancelled();
        void onResult(int reqCode, String pass);
    }

    private static class LoginTask extends BaseApiTask {

        protected LoginTask(long requestId, String password) {
            super(requestId, password);
        }

        @Override
        protected void loadInBackground(Object argument, Bundle bundle) {
            final String password = (String)argument;
            final long nonce = newNonce();
            // The login call sends the device token, the password hash wrapped with the nonce, and
            // the nonce itself.
            final AdminLogin response = getServer().adminLogin(App.getInstance().deviceLogin.getToken(), wrapPassHash(password, nonce), nonce);
            // The plain hash is kept on the response, so onApiResult can pass it to the listener.
            response.setPassHash(password);
            bundle.putParcelable("data", response);
        }
    }
}
