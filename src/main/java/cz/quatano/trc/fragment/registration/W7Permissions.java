/*
 * Runs the permissions step of a registration wizard: two switches choose the report and reversal
 * permissions, and Next sends them together with the pass hash the fragment was created with. The
 * send runs in PermissionsTask through BaseApiTask. Its result comes back as an ApiTaskKey event
 * to onApiResult, matched by task class and this fragment's request code. While that task runs,
 * updateProgress disables Next and shows the spinner. On success the app opens HomeActivity and
 * finishes this activity; on failure the bundle goes to the base error handler.
 */
package cz.quatano.trc.fragment.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqPermission;
import cz.quatano.trc.fragment.base.BaseWizardFragment;

public class W7Permissions extends BaseWizardFragment {

    @BindView(R.id.permissions_report)
    SwitchCompat mReport;
    @BindView(R.id.permissions_reverse)
    SwitchCompat mReversal;
    @BindView(R.id.progress)
    ProgressBar mProgress;

    /**
     * Sends the chosen permissions to the server; the input passed to it must be a ReqPermission.
     */
    private static class PermissionsTask extends BaseApiTask {
        protected PermissionsTask(long reqCode, ReqPermission input) {
            super(reqCode, input);
        }

        @Override
        protected void loadInBackground(Object input, Bundle out) {
            ReqPermission permission = (ReqPermission) input;
            // A fresh nonce is taken for every call. It is both mixed into the wrapped pass hash
            // and sent on its own, so each request carries a different hash value.
            long nonce = newNonce();
            getServer().configPermissions(
                            App.getInstance().deviceLogin.getToken(),
                            wrapPassHash(permission.getPassHash(), nonce),
                            nonce,
                            permission);
            // "data" is written only after configPermissions returns without throwing, so its
            // presence is what onApiResult treats as success.
            out.putString("data", permission.getPassHash());
        }
    }

    /**
     * Stores the pass hash under "data" in the fragment's existing arguments bundle, where
     * onNextClick reads it back.
     */
    public static W7Permissions newInstance(String enteredPassHash) {
        W7Permissions fragment = new W7Permissions();
        fragment.getArguments().putString("data", enteredPassHash);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.wizard_title_permissions);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_w7_permissions, container, false);
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        ReqPermission permission = new ReqPermission(
                getArguments().getString("data"),
                mReversal.isChecked(),
                mReport.isChecked()
                );
        // The task runs under a fresh request code. Calling updateProgress straight after is what
        // disables Next and shows the spinner while the task runs.
        new PermissionsTask(newRequestCode(), permission).start();
        updateProgress();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Asks for any pending result of this fragment's PermissionsTask to be fired, so a send
        // that completed while the fragment was paused is still handled.
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(
                PermissionsTask.class, getRequestCode()
        ));
        updateProgress();
    }

    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // Other tasks post ApiTaskKey events too; only this fragment's PermissionsTask with its
        // request code is handled here.
        if(key.equals(PermissionsTask.class, getRequestCode())) {
            Bundle data = BaseApiTask.retrieveResult(key);

            // A null bundle, or one without "data", counts as a failure.
            if(data != null && data.containsKey("data")) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            } else {
                handleErrorBundle(data);
            }
            // Runs on both outcomes, so Next is re-enabled and the spinner hidden once the task is
            // no longer running.
            updateProgress();
        }
    }

    private void updateProgress() {
        boolean running = BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(
                PermissionsTask.class, getRequestCode()));
        mNextButton.setEnabled(!running);
        mProgress.setVisibility(running ? View.VISIBLE : View.GONE);
    }
}
