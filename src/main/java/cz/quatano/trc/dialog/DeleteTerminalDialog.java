/*
 * Shows a non-cancelable progress dialog that deletes one terminal through DeleteTask and reports
 * onDeleted or onError before dismissing itself. The arguments "terminalId" and "passHash" supply
 * the request. The task's request id is terminalId.hashCode(), so each terminal gets its own key.
 * Two ids with equal hash codes share a key. On resume a new delete starts only when
 * firePendingResult returns false. The dialog itself cannot be cancelled, because of
 * setCancelable(false) and the isCancelable override.
 */
package cz.quatano.trc.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;

public class DeleteTerminalDialog extends BaseDialogFragment<DeleteTerminalDialog> {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        App.getMainThreadBus().register(this);
        if (!BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(DeleteTask.class,
                getArguments().getString("terminalId").hashCode()))) {
            // The hash code becomes the request id and the pass hash becomes the task argument.
            // The terminal id is passed separately and kept in the task.
            new DeleteTask(getArguments().getString("terminalId").hashCode(),getArguments().getString("passHash"),getArguments().getString("terminalId")).start();
        }
    }

    @Override
    public final void onPause() {
        App.getMainThreadBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onApiResult(final BaseApiTask.ApiTaskKey key) {
        // A missing "terminalId" throws NullPointerException here and in onResume().
        if (!key.equals(DeleteTask.class, getArguments().getString("terminalId").hashCode())) {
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
                listener.onDeleted();
            }
        }
        // Closes on both outcomes, after the listener has been told.
        dismiss();
    }

    @Override
    protected final void configureBuilder(Bundle savedInstanceState, MaterialDialog.Builder builder) {
        super.configureBuilder(savedInstanceState, builder);
        builder.progress(true, 0);
        builder.content(getMessage());
        builder.cancelable(false);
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
        void onDeleted();
        void onError(Bundle result);
    }

    private static class DeleteTask extends BaseApiTask {
        /**
         * The superclass constructor takes a single argument, which carries the pass hash, so the
         * terminal id is kept in this field.
         */
        private String terminalId;

        protected DeleteTask(long id, String pass, String terminalId) {
            super(id, pass);
            this.terminalId=terminalId;
        }

        @Override
        protected void loadInBackground(Object argument, Bundle bundle) {
            final String password = (String)argument;
            final long nonce = newNonce();
            // The pass hash is wrapped with a fresh nonce, and the nonce is also sent alongside
            // it.
            getServer().terminalDelete(App.getInstance().deviceLogin.getToken(),
                    wrapPassHash(password, nonce), nonce,
                    terminalId);
            // Not reached if terminalDelete throws, so a failure arrives without "data" and goes
            // to onError.
            bundle.putBoolean("data", true);
        }
    }
}
