/*
 * Lets an admin change the account e-mail. Two entry fields must hold the same valid address
 * before a background task sends it together with the admin password from getPass(). The result
 * comes back as an ApiTaskKey event on the Otto bus. onApiResult, onResume and updateEmailState
 * all build that key from AdminEmailTask and getRequestCode(), so they all track the task last
 * started by onNextClick. updateEmailState runs after every text edit, submission, resume and
 * result, which keeps the Next button and progress bar in step with the task. The current address
 * shown comes from the shared deviceLogin, and the task updates it on success.
 */
package cz.quatano.trc.fragment.admin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqAdminEmail;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.mibebex.ui.UiUtil;

public class AdminEmailFragment extends BaseAdminFragment implements TextWatcher {

    @BindView(R.id.next_button) Button mNext;
    @BindView(R.id.progress) ProgressBar mProgress;
    @BindView(R.id.current_email) TextView mCurrentEmail;
    @BindView(R.id.email) EditText mEmail;
    @BindView(R.id.email2) EditText mEmail2;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.admin_email_title);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_email, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail.addTextChangedListener(this);
        mEmail2.addTextChangedListener(this);
        mCurrentEmail.setText(App.getInstance().deviceLogin.getEmail());
    }


    @OnClick(R.id.next_button)
    public void onNextClick() {
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
            mEmail.requestFocus();
            mEmail.setError(getString(R.string.error_email_invalid));
            return;
        } else if (!mEmail.getText().toString().equals(mEmail2.getText().toString())) {
            mEmail2.requestFocus();
            mEmail2.setError(getString(R.string.error_email_mismatch));
            return;
        }

        UiUtil.hideKeyboard(getActivity(), mEmail2);

        ReqAdminEmail request = new ReqAdminEmail(getPass(), mEmail.getText().toString());
        // Each submission gets a fresh request code. Results and the running state are looked up by
        // task class plus this id.
        new AdminEmailTask(newRequestCode(), request).start();
        updateEmailState();
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Repeat potential results
        AdminEmailTask.firePendingResult(new BaseApiTask.ApiTaskKey(AdminEmailTask.class, getRequestCode()));

        updateEmailState();
    }


    @Override
    public final void onPause() {
        super.onPause();
        UiUtil.hideKeyboard(getActivity(), mEmail2);
    }


    /**
     * Every posted ApiTaskKey reaches this method, and the equals check ignores keys for other
     * tasks or older request codes. Success is judged only by a "data" entry, which
     * loadInBackground writes as its last step. A null bundle goes to handleErrorBundle.
     */
    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        if (key.equals(AdminEmailTask.class, getRequestCode())) {
            Bundle result = AdminEmailTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                // Success
                Toast.makeText(getContext(), R.string.admin_email_changed, Toast.LENGTH_LONG).show();
                finishIfUnavailable();

            } else {
                handleErrorBundle(result);
            }

            updateEmailState();
        }
    }


    private void updateEmailState() {
        final BaseApiTask.ApiTaskKey key = new BaseApiTask.ApiTaskKey(AdminEmailTask.class, getRequestCode());
        final boolean isRunning = AdminEmailTask.isTaskRunning(key);
        mNext.setEnabled(!isRunning && mEmail.getText().length() > 0 && mEmail2.getText().length() > 0);
        mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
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
        updateEmailState();
    }

    // Nested classes

    private static class AdminEmailTask extends BaseApiTask {

        protected AdminEmailTask(long reqCode, ReqAdminEmail request) {
            super(reqCode, request);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            ReqAdminEmail request = (ReqAdminEmail) data;

            // One nonce feeds wrapPassHash and is also sent next to it, so both must come from
            // this single newNonce() call.
            long nonce = newNonce();
            getServer().adminEmail(App.getInstance().deviceLogin.getToken(), wrapPassHash(request.getPassHash(), nonce),
                    nonce, request);

            // This line is reached only after adminEmail returns, so the stored e-mail changes
            // only once the server call has completed. onViewCreated shows the new value the next
            // time the view is built.
            App.getInstance().deviceLogin.setEmail(request.getEmail());

            // Return data
            returnData.putString("data", request.getEmail());
        }
    }
}
