/*
 * Screen that loads the statement e-mail addresses, lets the admin edit them and posts the list
 * back. The loaded or saved StatementEmails is kept in the fragment arguments under "data", which
 * both gates the load and enables the save button. GetEmailsTask with fixed code 0 and
 * SaveEmailsTask with a fresh request code report through an Otto subscriber on ApiTaskKey.
 * onResume asks both tasks to fire any pending result again before it starts a load. After each
 * change of task state, updateEmailsState refreshes the button and the progress bar.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqStatementEmails;
import cz.quatano.trc.api.model.StatementEmails;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.quatano.trc.ui.widget.EmailEditView;
import cz.mibebex.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses statements are mailed to, one numbered EmailEditView row each, plus an empty row
 * at the end for a new address. A row's delete button only clears it; empty rows are left out when
 * the list is saved.
 */
public class AdminStatementEmailsFragment extends BaseAdminFragment implements TextWatcher {

    @BindView(R.id.next_button) Button mNext;
    @BindView(R.id.progress) ProgressBar mProgress;
    /**
     * Holds only EmailEditView rows added by addRow; onNextClick and afterTextChanged cast every
     * child without checking.
     */
    @BindView(R.id.statement_emails) LinearLayout mEmails;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_settings_statement_emails);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_admin_statement_emails, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows any addresses already stored in the arguments before a load result arrives; with
        // no data, only the empty row appears.
        showEmails();
    }


    @OnClick(R.id.next_button)
    public void onNextClick() {
        List<StatementEmails.Email> emails = new ArrayList<>();
        for (int i = 0; i < mEmails.getChildCount(); i++) {
            EmailEditView row = (EmailEditView) mEmails.getChildAt(i);
            String email = row.getText().toString().trim();
            if (email.isEmpty()) {
                continue;
            }
            // The first malformed address is marked and nothing is sent.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // Focus moves to the failing row's text field, so the user can correct it at once.
                row.mText.requestFocus();
                row.setError(getString(R.string.error_email_invalid));
                return;
            }
            emails.add(new StatementEmails.Email(email));
        }

        // The keyboard is hidden before the save starts, so the progress bar and the result toast
        // are not covered.
        UiUtil.hideKeyboard(getActivity(), mEmails);

        // onApiResult and updateEmailsState find this save through getRequestCode(), so that must
        // be the code made here for the key to match.
        new SaveEmailsTask(newRequestCode(), new ReqStatementEmails(getPass(), emails)).start();
        // Refreshes the button and progress bar now that the save has been started.
        updateEmailsState();
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Repeat potential results
        SaveEmailsTask.firePendingResult(new BaseApiTask.ApiTaskKey(SaveEmailsTask.class, getRequestCode()));
        GetEmailsTask.firePendingResult(new BaseApiTask.ApiTaskKey(GetEmailsTask.class));
        // The addresses are fetched only while the arguments hold no "data".
        if (!getArguments().containsKey("data")) {
            new GetEmailsTask(getPass()).start();
        }

        updateEmailsState();
    }


    @Override
    public final void onPause() {
        super.onPause();
        // Hiding the keyboard here keeps it from staying up over whatever screen comes next.
        UiUtil.hideKeyboard(getActivity(), mEmails);
    }


    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // Only the save made under this fragment's request code is handled; any other save result
        // on the bus is ignored here.
        if (key.equals(SaveEmailsTask.class, getRequestCode())) {
            Bundle result = SaveEmailsTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                // Success
                getArguments().putParcelable("data", result.getParcelable("data"));
                Toast.makeText(getContext(), R.string.col_changes_were_successfully_saved, Toast.LENGTH_LONG).show();
                finishIfUnavailable();
            } else {
                // A null result is passed to handleErrorBundle as well, and the stored data stays
                // as it was.
                handleErrorBundle(result);
            }

            updateEmailsState();
        }

        if (key.equals(GetEmailsTask.class, 0)) {
            Bundle result = GetEmailsTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                getArguments().putParcelable("data", result.getParcelable("data"));
                // Rebuilding discards anything typed before the load finished and renumbers the
                // rows from 1.
                showEmails();
            } else {
                handleErrorBundle(result);
            }

            updateEmailsState();
        }
    }


    /**
     * Rebuilds the rows from the stored addresses, numbered from 1, with one empty row after them.
     */
    private void showEmails() {
        StatementEmails data = getArguments().getParcelable("data");
        // Old rows are discarded together with the fragment's watchers on them, so every rebuild
        // starts with a fresh set of rows.
        mEmails.removeAllViews();
        // A null data object or a null list leaves only the trailing empty row.
        if (data != null && data.getStatementEmails() != null) {
            for (StatementEmails.Email email : data.getStatementEmails()) {
                addRow(email.getEmail());
            }
        }
        addRow("");
    }


    private void addRow(String email) {
        EmailEditView row = new EmailEditView(getActivity());
        // Numbered from the child count before adding, so three stored addresses give rows 1 to 3
        // and the empty row 4.
        row.setPosition(mEmails.getChildCount() + 1);
        row.setHintText(getString(R.string.statement_emails_hint));
        // setText also runs the row's own watcher, which sets its delete button and label colour.
        row.setText(email);
        // Attached after setText, so filling in a stored address does not reach afterTextChanged,
        // which would otherwise add extra empty rows while the list is being built.
        row.mText.addTextChangedListener(this);
        mEmails.addView(row);
    }


    private void updateEmailsState() {
        boolean isRunning = SaveEmailsTask.isTaskRunning(new BaseApiTask.ApiTaskKey(SaveEmailsTask.class, getRequestCode()));
        // The save is checked by key and the load by class, just as each was started.
        isRunning = isRunning || GetEmailsTask.isTaskRunning(GetEmailsTask.class);
        // Saving waits until the stored addresses are loaded, so they can't be overwritten unseen.
        mNext.setEnabled(!isRunning && getArguments().containsKey("data"));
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
        // Typing into the last row adds a new empty row after it.
        EmailEditView last = (EmailEditView) mEmails.getChildAt(mEmails.getChildCount() - 1);
        // last is null only when mEmails has no children, since getChildAt(-1) returns null. A
        // change in any row checks only the last row, and the new row it adds is empty, so one
        // change never adds two rows; clearing a row never removes it.
        if (last != null && last.getText().length() > 0) {
            addRow("");
        }
    }

    // Nested classes

    private static class SaveEmailsTask extends BaseApiTask {

        /**
         * The request passes to the base task as its data and comes back as the data argument of
         * loadInBackground, where it is cast back.
         */
        protected SaveEmailsTask(long requestCode, ReqStatementEmails request) {
            super(requestCode, request);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            ReqStatementEmails request = (ReqStatementEmails) data;

            // The same nonce goes to wrapPassHash and to the call, so the server receives the
            // value the wrapped hash was built with.
            long nonce = newNonce();
            StatementEmails emails = getServer().postStatementEmails(App.getInstance().deviceLogin.getToken(),
                    wrapPassHash(request.getPassHash(), nonce), nonce, request);

            // Stored under "data", the key whose presence onApiResult treats as success.
            returnData.putParcelable("data", emails);
        }
    }

    private static class GetEmailsTask extends BaseApiTask {

        protected GetEmailsTask(String passHash) {
            // Fixed request code 0, which onApiResult matches explicitly.
            super(0, passHash);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            // Cast back from the pass hash handed to the super constructor.
            String passHash = (String) data;

            long nonce = newNonce();
            StatementEmails emails = getServer().statementEmails(App.getInstance().deviceLogin.getToken(),
                    wrapPassHash(passHash, nonce), nonce);

            // Under "data" as with the save, so onApiResult reads both replies the same way.
            returnData.putParcelable("data", emails);
        }
    }
}
