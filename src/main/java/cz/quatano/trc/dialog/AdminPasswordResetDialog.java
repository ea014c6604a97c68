/*
 * Shows a non-cancelable "please wait" progress dialog that runs a password-reset request as
 * ResetTask with request id 0. On resume it starts the task unless firePendingResult returns true.
 * It then reports onSuccess or onError to the listener and dismisses itself either way. The
 * request body is the ReqPassReset from the "wizardData" argument; when that is null, the device
 * token is sent instead.
 */
package cz.quatano.trc.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqPassReset;

public class AdminPasswordResetDialog extends BaseDialogFragment<AdminPasswordResetDialog> {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        App.getMainThreadBus().register(this);
        // Each resume for which firePendingResult returns false starts a new request.
        if (!BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(ResetTask.class, 0))) {
            new ResetTask((ReqPassReset)getArguments().getParcelable("wizardData")).start();
        }
    }

    @Override
    public final void onPause() {
        App.getMainThreadBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onApiResult(final BaseApiTask.ApiTaskKey key) {
        if (!key.equals(ResetTask.class, 0)) {
            return;
        }
        final Bundle result = BaseApiTask.retrieveResult(key);
        final DialogResultListener listener = getListener(DialogResultListener.class);
        if (result == null || !result.containsKey("data")) {
            if (listener != null) {
                listener.onError(result);
            }
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
        dismiss();
    }

    @Override
    protected final void configureBuilder(Bundle savedInstanceState, MaterialDialog.Builder builder) {
        super.configureBuilder(savedInstanceState, builder);
        builder.progress(true, 0);
        builder.content(getMessage());
        builder.cancelable(false);
        // The builder flag, setCancelable and the isCancelable override together mean back presses
        // and outside touches do not close the dialog. Only dismiss() in onApiResult does.
        setCancelable(false);
    }

    @Override
    protected final String getMessage() {
        return getString(R.string.please_wait);
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    public interface DialogResultListener extends BaseDialogResultListener {
        void onError(Bundle result);
        void onSuccess();
    }

    private static class ResetTask extends BaseApiTask {

        protected ResetTask(ReqPassReset passReset) {
            super(0, passReset);
        }

        @Override
        protected void loadInBackground(Object argument, Bundle bundle) {
            ReqPassReset resetPass = (ReqPassReset)argument;
            // A null argument, such as a missing "wizardData", selects the token-based
            // adminEmailReset overload.
            if (resetPass == null) {
                getServer().adminEmailReset(App.getInstance().deviceLogin.getToken());
            } else {
                getServer().adminEmailReset(resetPass);
            }
            // Not reached if adminEmailReset throws, so a failure arrives without "data" and goes
            // to onError.
            bundle.putBoolean("data", true);
        }
    }
}
