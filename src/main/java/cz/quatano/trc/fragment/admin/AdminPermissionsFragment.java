/*
 * Shows and edits two server-side permissions, report and reversal, as switches. On resume,
 * GetPermissionsTask loads the current Permission unless the arguments already hold one. Every
 * switch change goes through PermissionsTask, and turning a switch on first needs a confirmation
 * dialog. The arguments Bundle acts as state: "data" holds the last confirmed Permission, and
 * KEY_STATES_SET records whether the switches were already set from it. updatePermissionViews
 * reads both, plus whether either task is running, to enable the switches, show progress and reset
 * their values.
 */
package cz.quatano.trc.fragment.admin;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Permission;
import cz.quatano.trc.api.model.ReqPermission;
import cz.quatano.trc.dialog.OnCancelListener;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseAdminFragment;

public class AdminPermissionsFragment extends BaseAdminFragment implements CompoundButton.OnCheckedChangeListener,
        OnCancelListener, SimpleAlertDialogFragment.DialogResultListener {

    /**
     * Key in the retained data marking that the switch states were set.
     */
    private static final String KEY_STATES_SET = "statesSet";

    @BindView(R.id.report) SwitchCompat mReport;
    @BindView(R.id.reversal) SwitchCompat mReversal;
    @BindView(R.id.progress) ProgressBar mProgress;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.wizard_title_permissions);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_permissions, container, false);
    }


    @Override
    public final void onResume() {
        // getArguments() must be non-null here and in the methods below, since all state lives in
        // that Bundle.
        super.onResume();
        // Repeat potential results
        PermissionsTask.firePendingResult(new BaseApiTask.ApiTaskKey(PermissionsTask.class, getRequestCode()));
        // GetPermissionsTask always uses request code 0, so its result is keyed by class alone and is
        // not tied to this fragment's request code.
        GetPermissionsTask.firePendingResult(new BaseApiTask.ApiTaskKey(GetPermissionsTask.class));
        // Permissions are fetched only while the arguments hold no "data", so a resume after a
        // successful load does not fetch them again.
        if (!getArguments().containsKey("data")) {
            new GetPermissionsTask(getPass()).start();
        }

        updatePermissionViews();
    }

    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // On either outcome KEY_STATES_SET is cleared, so the switches are reset to "data": the
        // saved values after success, the last confirmed ones after a failure. Example: data has
        // reversal off, the user confirms reversal on, the call fails, and the switch goes back to
        // off.
        if (key.equals(PermissionsTask.class, getRequestCode())) {
            Bundle result = PermissionsTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                // Success
                Permission data = result.getParcelable("data");
                getArguments().putParcelable("data", data);

            } else {
                handleErrorBundle(result);
            }

            getArguments().remove(KEY_STATES_SET);
            updatePermissionViews();
        }

        // A failed initial load leaves no "data", so the switches stay disabled, and
        // finishIfUnavailable follows the error report.
        if (key.equals(GetPermissionsTask.class, 0)) {
            Bundle result = GetPermissionsTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                // Success
                Permission data = result.getParcelable("data");
                getArguments().putParcelable("data", data);

            } else {
                handleErrorBundle(result);
                finishIfUnavailable();
            }

            updatePermissionViews();
        }
    }


    /**
     * Both tasks count as running for the progress bar and for disabling the switches. The switch
     * values are copied from "data" only when idle, data exists and the flag is unset.
     */
    private void updatePermissionViews() {
        Permission data = getArguments().getParcelable("data");
        boolean isRunning = PermissionsTask.isTaskRunning(new BaseApiTask.ApiTaskKey(PermissionsTask.class, getRequestCode()));
        // GetPermissionsTask is checked by class alone, which matches its fixed request code.
        isRunning = isRunning || GetPermissionsTask.isTaskRunning(GetPermissionsTask.class);
        mReport.setEnabled(!isRunning && data != null);
        mReversal.setEnabled(!isRunning && data != null);
        mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);

        if (!isRunning && data != null) {
            if (!getArguments().getBoolean(KEY_STATES_SET)) {
                // Listeners are detached before setChecked so these programmatic changes don't
                // reach onCheckedChanged, which would open a dialog or start a save.
                mReport.setOnCheckedChangeListener(null);
                mReversal.setOnCheckedChangeListener(null);
                mReport.setChecked(data.isStatement());
                mReversal.setChecked(data.isReversal());
                getArguments().putBoolean(KEY_STATES_SET, true);
            }

            // Listeners are attached only once the switches hold their intended values and no task
            // is running.
            mReport.setOnCheckedChangeListener(this);
            mReversal.setOnCheckedChangeListener(this);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning a switch on asks first, using the switch id as the dialog's request code, while
        // turning one off saves at once. The dialog answer arrives in onPositive, onNegative or
        // onCancel.
        if (isChecked) {
            SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment();
            switch (buttonView.getId()) {
                case R.id.report:
                    fragment.setMessageRes(R.string.permission_report_msg).setTitleRes(R.string.permission_report_title);
                    break;
                case R.id.reversal:
                    fragment.setMessageRes(R.string.permission_reversal_msg).setTitleRes(R.string.permission_reversal_title);
                    break;

            }

            fragment.setTargetWithRequestCode(this, buttonView.getId())
                    .setPositiveRes(R.string.permission_confirm_yes).setNegativeRes(R.string.permission_confirm_no)
                    .show(getFragmentManager());

        } else {
            savePermissions();
        }
    }


    private void savePermissions() {
        // Both switches are read as they stand, so one request carries the full pair. The argument
        // order is reversal then report, and report maps to the statement flag.
        ReqPermission request = new ReqPermission(getPass(), mReversal.isChecked(), mReport.isChecked());
        new PermissionsTask(newRequestCode(), request).start();
        updatePermissionViews();
    }

    // Interfaces

    @Override
    public final void onPositive(int reqCode) {
        // Positive
        savePermissions();
    }


    @Override
    public final void onNegative() {
        // Negative
        onCancel();
    }


    /**
     * Clearing the flag makes updatePermissionViews put the switches back to "data", undoing the
     * toggle that opened the dialog. Example: reversal was off, the user turns it on and answers
     * no, and it returns to off without a new dialog because listeners are detached during the
     * change.
     */
    @Override
    public final void onCancel() {
        getArguments().remove(KEY_STATES_SET);
        updatePermissionViews();
    }

    // Nested classes

    private static class PermissionsTask extends BaseApiTask {

        protected PermissionsTask(long reqCode, ReqPermission request) {
            super(reqCode, request);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            ReqPermission request = (ReqPermission) data;

            long nonce = newNonce();
            getServer().configPermissions(App.getInstance().deviceLogin.getToken(), wrapPassHash(request.getPassHash(), nonce),
                    nonce, request);

            // Return data
            Permission perm = new Permission(request.isReversal(), request.isStatement());
            // The returned Permission is built from the values just sent, in the order reversal
            // then statement, not read back from the server.
            returnData.putParcelable("data", perm);
        }
    }

    private static class GetPermissionsTask extends BaseApiTask {

        protected GetPermissionsTask(String passHash) {
            // Fixed request code 0, which onApiResult matches explicitly.
            super(0, passHash);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            String passHash = (String) data;

            long nonce = newNonce();
            Permission perm = getServer().getPermissions(App.getInstance().deviceLogin.getToken(), wrapPassHash(passHash, nonce),
                    nonce);

            // Return data
            returnData.putParcelable("data", perm);
        }
    }
}
