/*
 * Lets an admin set a new admin password. The two fields must match, the new password is hashed
 * with Hash.hash on the UI thread, and a background task sends that hash along with the current
 * one from getPass(). The result arrives as an ApiTaskKey on the Otto bus and is matched by
 * AdminPasswordTask plus getRequestCode(), the same key that onResume and updatePasswordState
 * build. On success the hosting activity is replaced by HomeActivity; on failure handleErrorBundle
 * reports the error and the form stays open.
 */
package cz.quatano.trc.fragment.admin;

import android.content.Intent;
import android.os.Bundle;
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
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HomeActivity;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqAdminPassword;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.mibebex.hash.Hash;
import cz.mibebex.ui.UiUtil;

public class AdminPasswordFragment extends BaseAdminFragment implements TextWatcher {

    @BindView(R.id.next_button) Button mNext;
    @BindView(R.id.password) EditText mPassword;
    @BindView(R.id.password2) EditText mPassword2;
    @BindView(R.id.progress) ProgressBar mProgress;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.admin_password_title);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_password, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPassword.addTextChangedListener(this);
        mPassword2.addTextChangedListener(this);
    }


    @OnClick(R.id.next_button)
    public void onNextClick() {
        // Only equality is checked here, with no length or format rule, and the button state
        // already excludes empty fields. Example: "abc" and "abd" puts the error on password2.
        if (!mPassword.getText().toString().equals(mPassword2.getText().toString())) {
            mPassword2.requestFocus();
            mPassword2.setError(getString(R.string.error_password_mismatch));
            return;
        }

        UiUtil.hideKeyboard(getActivity(), mPassword2);

        // Only the hash of the new password goes into the request; the plain text stays in the
        // EditText.
        ReqAdminPassword request = new ReqAdminPassword(getPass(), Hash.hash(mPassword.getText().toString()));
        // A new request code per submission ties the result to this attempt.
        new AdminPasswordTask(newRequestCode(), request).start();
        updatePasswordState();
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Repeat potential results
        AdminPasswordTask.firePendingResult(new BaseApiTask.ApiTaskKey(AdminPasswordTask.class, getRequestCode()));

        updatePasswordState();
    }


    @Override
    public final void onPause() {
        super.onPause();
        UiUtil.hideKeyboard(getActivity(), mPassword2);
    }


    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        if (key.equals(AdminPasswordTask.class, getRequestCode())) {
            Bundle result = AdminPasswordTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                // Success
                Toast.makeText(getContext(), R.string.admin_password_changed, Toast.LENGTH_LONG).show();
                // HomeActivity is started before finish(), so it is already launched when this
                // activity goes away.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();

            } else {
                handleErrorBundle(result);
            }

            updatePasswordState();
        }
    }


    private void updatePasswordState() {
        final BaseApiTask.ApiTaskKey key = new BaseApiTask.ApiTaskKey(AdminPasswordTask.class, getRequestCode());
        // The key carries the subclass and request code, so querying through BaseApiTask finds this
        // task.
        final boolean isRunning = BaseApiTask.isTaskRunning(key);
        // Example: with "secret" in password and password2 empty, the button stays disabled. While
        // a task runs the button is disabled whatever the fields hold, and the progress bar shows.
        mNext.setEnabled(!isRunning && mPassword.getText().length() > 0 && mPassword2.getText().length() > 0);
        mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
    }


    @Override
    public void afterTextChanged(Editable s) {
        updatePasswordState();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not needed
    }

    // Nested classes

    private static class AdminPasswordTask extends BaseApiTask {

        protected AdminPasswordTask(long reqCode, ReqAdminPassword request) {
            super(reqCode, request);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            ReqAdminPassword request = (ReqAdminPassword) data;

            long nonce = newNonce();
            // The nonce passed here is the one mixed into wrapPassHash, so both come from one
            // newNonce() call.
            getServer().adminPass(App.getInstance().deviceLogin.getToken(), wrapPassHash(request.getPassHash(), nonce),
                    nonce, request);

            // Return data
            returnData.putString("data", request.getPassHash());
        }
    }
}
