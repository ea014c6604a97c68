/*
 * Shows the current and the last statement summaries as two expandable groups, each opening into
 * per-waiter summaries. The summaries, the waiter lists and whether admin authorization is needed
 * are kept in the fragment arguments. showData rebuilds the adapter's data from them whenever a
 * server result, a resumed screen or a finished report changes them. Server calls run as
 * BaseApiTask subclasses, whose results arrive through onApiResult or are collected in onResume.
 * Next starts the report flow: an admin auth dialog first when needed, then the report dialog,
 * whose result refreshes the stored state. Cancelling authorization offers a password reset.
 */
package cz.quatano.trc.fragment.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.adapter.StatementAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Statement;
import cz.quatano.trc.api.model.TransactionSummary;
import cz.quatano.trc.api.model.WaiterSummary;
import cz.quatano.trc.dialog.AdminAuthDialog;
import cz.quatano.trc.dialog.AdminPasswordResetDialog;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.dialog.StatementReportDialog;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.transactions.TransactionListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class StatementListFragment extends BaseFragment implements
        ExpandableListView.OnGroupExpandListener,
        AdminAuthDialog.DialogResultListener,
        AdminPasswordResetDialog.DialogResultListener,
        SimpleAlertDialogFragment.DialogResultListener, StatementReportDialog.DialogResultListener {

    @BindView(android.R.id.list)
    ExpandableListView mList;
    @BindView(R.id.next)
    Button mNext;

    private View footerView;
    /**
     * Holds exactly two entries after each showData, current then last, so an index equals a group
     * position. Either entry may be null before loading.
     */
    private List<TransactionSummary> summaries;
    /**
     * Keyed by group position, 0 for current and 1 for last; a missing key means that group's
     * waiters are not loaded yet.
     */
    private Map<Integer, List<WaiterSummary>> waitersByGroup;
    private StatementAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showData clears and refills these same objects instead of replacing them, because the
        // adapter was built with them.
        summaries = new ArrayList<>();
        waitersByGroup = new HashMap<>();
        adapter = new StatementAdapter(getActivity(), summaries, waitersByGroup);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statement_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-selectable loading row, shown at the bottom until a current summary is stored. It
        // is added before setAdapter, as older ListView versions require.
        footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.row_loading, mList, false);
        mList.addFooterView(footerView, null, false);
        mList.setAdapter(adapter);
        mList.setOnGroupExpandListener(this);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Group 0 asks for the current waiters (request code 0) and group 1 for the last
        // statement's waiters (request code 1).
        if (waitersByGroup.get(groupPosition) == null) {
            // Load waiters statements only when needed
            new WaitersSummaryTask(groupPosition == 0).start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Renders what the arguments already hold before collecting results that finished while
        // the fragment was away.
        showData();

        Bundle result = BaseApiTask.retrieveResult(new BaseApiTask.ApiTaskKey(StatementSummaryTask.class));
        if (result != null) {
            handleSummaryResult(result);
        }

        // Waiter results use request code 0 for current and 1 for last, matching the argument keys
        // they are stored under.
        result = BaseApiTask.retrieveResult(new BaseApiTask.ApiTaskKey(WaitersSummaryTask.class, 0));
        if (result != null) {
            handleWaitersResult("curWaiters", result);
        }

        result = BaseApiTask.retrieveResult(new BaseApiTask.ApiTaskKey(WaitersSummaryTask.class, 1));
        if (result != null) {
            handleWaitersResult("lastWaiters", result);
        }

        // After showData the list holds both summaries, so the fetch starts only when both are
        // null. For example, on first open the arguments are empty, the list is [null, null] and
        // StatementSummaryTask starts.
        boolean hasSummary = false;
        for (TransactionSummary summary : summaries) {
            if (summary != null) {
                hasSummary = true;
            }
        }
        if (!hasSummary) {
            new StatementSummaryTask().start();
        }
    }

    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // Waiter results are routed by request code: 0 is stored under "curWaiters" and any other
        // code under "lastWaiters".
        if(key.getTaskClass().equals(StatementSummaryTask.class)) {
            handleSummaryResult(BaseApiTask.retrieveResult(key));
        } if (key.getTaskClass().equals(WaitersSummaryTask.class)) {
            handleWaitersResult(
                    key.getReqCode() == 0 ? "curWaiters" : "lastWaiters",
                    BaseApiTask.retrieveResult(key));
        }
    }

    /**
     * On success stores the admin flag and both summaries in the arguments. showData runs either
     * way, and after a failure the loading row stays because "curSummary" is still absent.
     */
    private void handleSummaryResult(Bundle result) {
        if (result.containsKey("data")) {
            Statement s = result.getParcelable("data");
            getArguments().putBoolean("adminNeeded", s.isAuthorizationNeeded());
            getArguments().putParcelable("curSummary", s.getSummaryCurrent());
            getArguments().putParcelable("lastSummary", s.getSummaryStatement());

        } else {
            handleErrorBundle(result);
        }
        showData();
    }

    /**
     * ident is the argument key the list is stored under, either "curWaiters" or "lastWaiters".
     */
    private void handleWaitersResult(String ident, Bundle result) {
        if (result.containsKey("data")) {
            ArrayList<WaiterSummary> waiters = result.getParcelableArrayList("data");
            getArguments().putParcelableArrayList(ident, waiters);

        } else {
            handleErrorBundle(result);
        }
        showData();
    }

    /**
     * Shows the stored summaries and waiters in the list.
     */
    private void showData() {
        // Next needs a non-null current summary, because that summary is what the report dialog is
        // given.
        mNext.setEnabled(getArguments().getParcelable("curSummary") != null);

        TransactionSummary curTrans = getArguments().getParcelable("curSummary");
        TransactionSummary lastTrans = getArguments().getParcelable("lastSummary");
        ArrayList<WaiterSummary> curWaiters = getArguments().getParcelableArrayList("curWaiters");
        ArrayList<WaiterSummary> lastWaiters = getArguments().getParcelableArrayList("lastWaiters");

        // The loading row hides as soon as the key exists, even when the value stored under it is
        // null.
        final boolean showFooter = !getArguments().containsKey("curSummary");
        footerView.setVisibility(showFooter ? View.VISIBLE : View.GONE);

        summaries.clear();
        summaries.add(curTrans);
        summaries.add(lastTrans);

        waitersByGroup.clear();
        if (curWaiters != null) {
            waitersByGroup.put(0, curWaiters);
        }
        if (lastWaiters != null) {
            waitersByGroup.put(1, lastWaiters);
        }

        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.next)
    public void onNextClicked() {
        // An absent flag reads as false, which goes straight to the report dialog with a null pass
        // hash.
        if (getArguments().getBoolean("adminNeeded")) {
            new AdminAuthDialog()
                    .setTargetWithRequestCode(this, 0)
                    .show(getFragmentManager());
        } else {
            showReportDialog(null);
        }
    }

    /**
     * passHash is null when no admin authorization was asked for. This fragment's listener methods
     * for the dialog are onReportReady and onReportFailed.
     */
    private void showReportDialog(String passHash) {
        StatementReportDialog srd = new StatementReportDialog();
        srd.getArguments().putString("passHash", passHash);
        TransactionSummary sum;
        sum = getArguments().getParcelable("curSummary");
        srd.getArguments().putParcelable("summary", sum);
        srd.setTargetWithRequestCode(this, 0).show(getFragmentManager());
    }

    private static class StatementSummaryTask extends BaseApiTask {
        private StatementSummaryTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object __ignore, Bundle response) {
            response.putParcelable("data", getServer().statement(
                    App.getInstance().deviceLogin.getToken()));
        }
    }

    private static class WaitersSummaryTask extends BaseApiTask {
        private WaitersSummaryTask(boolean current) {
            // The current flag is encoded as request code 0 or 1, and loadInBackground decodes it
            // back through getReqCode.
            super( current ? 0 : 1 );
        }

        @Override
        protected void loadInBackground(Object __ignore, Bundle response) {
            List<WaiterSummary> summaries = getServer().waitersTransactionSummary(
                    App.getInstance().deviceLogin.getToken(), getReqCode() == 0);
            // Copied into an ArrayList because Bundle stores parcelable lists only as that type.
            response.putParcelableArrayList("data", new ArrayList<>(summaries));
        }
    }

    // Callback from AdminAuthDialog
    @Override
    public final void onResult(int requestCode, String passHash) {
        // The admin pass hash from the auth dialog is passed on to the report dialog.
        showReportDialog(passHash);
    }

    @Override
    public final void onCancelled() {
        // Cancelling the auth dialog offers a password reset to the device login's email. 53534
        // tags this prompt so onPositive can tell it apart.
        SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                .setTitleRes(R.string.password_reset_title)
                .setMessage(getString(R.string.password_reset_question,
                        App.getInstance().deviceLogin.getEmail()))
                .setPositiveRes(R.string.password_reset_confirm)
                .setNegativeRes(R.string.dialog_cancel)
                .setTargetWithRequestCode(this, 53534);
        f.show(getFragmentManager());
    }

    @Override
    public final void onSuccess() {
        // Confirms that the password reset was sent.
        SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                .setMessageRes(R.string.password_reset_sent)
                .setPositiveRes(android.R.string.ok);
        f.show(getFragmentManager());
    }

    @Override
    public final void onError(Bundle errorInfo) {
        // Goes through the override below, so errors reach the parent fragment when there is one.
        handleErrorBundle(errorInfo);
    }

    @Override
    public final void onPositive(int requestCode) {
        // Only the reset prompt's positive button starts the reset; other positive answers are
        // ignored.
        if (requestCode == 53534) {
            new AdminPasswordResetDialog()
                    .setTargetWithRequestCode(this, 0)
                    .show(getFragmentManager());
        }
    }

    @Override
    public final void onNegative() {
    }

    // Callback from StatementReportDialog
    @Override
    public final void onReportReady(Statement returnedStatement) {
        // Posts a reload request on the main-thread event bus so the transaction list can reload.
        App.getMainThreadBus().post(new TransactionListFragment.ReloadRequest());
        SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                .setMessageRes(R.string.report_sent)
                .setPositiveRes(android.R.string.ok);
        f.show(getFragmentManager());

        // update statements in fragment
        getArguments().putBoolean("adminNeeded", returnedStatement.isAuthorizationNeeded());
        getArguments().putParcelable("curSummary", returnedStatement.getSummaryCurrent());
        getArguments().putParcelable("lastSummary", returnedStatement.getSummaryStatement());

        // clear invalidated info about waiters
        getArguments().putParcelable("curWaiters", null);
        // A null stored under a key reads back as a null list. showData then leaves both groups
        // out of waitersByGroup, and the next expand fetches their waiters again.
        getArguments().putParcelable("lastWaiters", null);

        // collapse all groups
        for (int g = 0, l = adapter.getGroupCount(); g < l; g++) {
            // Collapsed groups go through onGroupExpand again when reopened, which reloads their
            // waiters.
            mList.collapseGroup(g);
        }

        showData();
    }

    @Override
    public final boolean handleErrorBundle(Bundle errorInfo) {
        // Errors go to the parent fragment's handler whenever there is one, and that cast requires
        // it to be a BaseFragment.
        if(getParentFragment() != null) {
            return ((BaseFragment) getParentFragment()).handleErrorBundle(errorInfo);
        } else {
            return super.handleErrorBundle(errorInfo);
        }
    }

    @Override
    public final void onReportFailed(Bundle errorInfo) {
        // This calls the superclass directly, bypassing the parent delegation above. A false return
        // means the error went unhandled, so the generic failure alert is shown.
        if (!super.handleErrorBundle(errorInfo)) {
            // report failed, but no known error could be handled
            // notify user

            SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                    .setTitleRes(R.string.report_failed_title)
                    .setMessageRes(R.string.report_failed_msg)
                    .setPositiveRes(android.R.string.ok);
            f.show(getFragmentManager());
        }
    }

    @Override
    public final boolean handleHttpError(RetrofitError error, int statusCode) {
        if (statusCode == 403) { // authorization needed -> show authorize dialog from beginning
            // Setting the flag makes onNextClicked open AdminAuthDialog, so the user authorizes
            // and the report is tried again. Returning true marks the error as handled.
            getArguments().putBoolean("adminNeeded", true);
            onNextClicked();
            return true;
        }
        return super.handleHttpError(error, statusCode);
    }
}
