/*
 * Keeps a paged transaction list whose rows, paging flags and pending request ids live in the
 * fragment's arguments bundle, so a recreated fragment shows the same rows without loading again.
 * onResume registers the rights receiver, copies state into the adapter's list, re-posts stored
 * results and loads the first page only when state has no rows yet. Scrolling to the end calls the
 * subclass's loadNextPage, whose result comes back through handleResult and is appended. Next
 * stores the selected row and asks for rights, which lead either to AdminAuthDialog or straight to
 * PaymentActivity; a completed reversal reloads from the first page.
 */
package cz.quatano.trc.fragment.transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.PaymentActivity;
import cz.quatano.trc.adapter.TransactionAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Permission;
import cz.quatano.trc.api.model.Transaction;
import cz.quatano.trc.api.model.TransactionsResponse;
import cz.quatano.trc.dialog.AdminAuthDialog;
import cz.quatano.trc.dialog.AdminPasswordResetDialog;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the transaction lists. It keeps the loaded pages in state, shows them with
 * TransactionAdapter and asks the subclass for the next page when the last row comes into view.
 * A selected row can be reversed with Next: the admin password is asked first when the terminal's
 * permissions require it, then PaymentActivity takes the card.
 */
public abstract class TransactionListFragment extends BaseFragment implements
        AdminAuthDialog.DialogResultListener,
        AdminPasswordResetDialog.DialogResultListener,
        SimpleAlertDialogFragment.DialogResultListener {

    /**
     * Rows per page. The subclasses' tasks ask for this many (take=5); a shorter page is the last.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * Request code of the reversal payment; onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_REVERSAL = 1;

    @BindView(android.R.id.list)
    ListView mList;
    @BindView(R.id.next)
    Button mNext;

    /**
     * The fragment's arguments: loaded transactions, paging flags and the subclasses' filter
     * values, so all of it survives recreation.
     */
    protected Bundle state;
    protected TransactionAdapter adapter;
    /**
     * The adapter's own list; state holds the loaded rows, and updateUi copies them here.
     */
    private List<Transaction> transactions;

    /**
     * Otto finds only the methods annotated in the registered object's own class, and the
     * subclasses' onApiResult handles only their own tasks, so the rights check is received here.
     */
    private final Object rightsSubscriber = new Object() {
        @Subscribe
        public void onApiResult(BaseApiTask.ApiTaskKey key) {
            // The id stored by onNextClicked is part of the key, so the result of an older check
            // is not taken; before any check getLong returns 0.
            if (key.equals(ReversalRightsTask.class, state.getLong("rightsRequest"))) {
                handleRightsResult(BaseApiTask.retrieveResult(key));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // state is the arguments bundle itself, so whatever is written to it is saved with the
        // fragment across recreation.
        state = getArguments();
        transactions = new ArrayList<>();
        // The adapter holds this list instance, so updateUi changes it in place.
        adapter = new TransactionAdapter(getActivity(), transactions);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList.setAdapter(adapter);
        // Single choice keeps at most one checked row, the one Next reverses.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Checked again after each tap, because the tap changes the checked row.
                updateNext();
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {/* ignore*/}

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                // The next page is asked for once the last row is in view.
                if (total > 0 && first + visible >= total
                        && state.getBoolean("hasMore") && !state.getBoolean("loading")) {
                    // loading is set before the call so the many onScroll calls that follow do not
                    // start the same page again, and handleResult clears it; for example first 6,
                    // visible 4 and total 10 gives 10 >= 10, and a page is asked for.
                    state.putBoolean("loading", true);
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the stored results are re-posted, so a stored rights result has a
        // receiver.
        App.getMainThreadBus().register(rightsSubscriber);
        // Fills the list from state before any re-posted page is appended to it.
        updateUi();
        // Results that arrived while paused.
        firePendingResults();
        // The key uses the id of the last rights check, which is 0 when none was made.
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(ReversalRightsTask.class,
                state.getLong("rightsRequest")));
        // The first page is loaded on the first resume only; later ones show what state holds.
        if (!state.containsKey("transactions")) {
            resetList();
        }
    }

    @Override
    public void onPause() {
        // A result posted while paused is picked up by the re-posting in onResume.
        App.getMainThreadBus().unregister(rightsSubscriber);
        super.onPause();
    }

    /**
     * Drops the loaded rows and the selection and loads the first page.
     */
    protected void resetList() {
        // A new empty list replaces the rows, so getLastTransactionId returns 0 and loadNextPage
        // asks for the first page.
        state.putParcelableArrayList("transactions", new ArrayList<Transaction>());
        state.putBoolean("hasMore", false);
        // Setting loading before the call keeps onScroll from asking for another page at the same
        // time.
        state.putBoolean("loading", true);
        // The checked position would otherwise point at a different row of the new list.
        mList.clearChoices();
        loadNextPage();
        // Empties the shown list at once and disables Next while the first page loads.
        updateUi();
    }

    /**
     * The subclass's task result for a page: appended to the rows in state, or shown as an error.
     */
    protected void handleResult(Bundle result) {
        // Null means no result is pending.
        if (result == null) return;
        // Any non-null result ends the pending load, whether it holds data or an error.
        state.putBoolean("loading", false);
        if (result.containsKey("data")) {
            // The page is appended to the bundle's list, which is then put back under the same
            // key.
            List<Transaction> page = ((TransactionsResponse) result.getParcelable("data")).getTransactions();
            ArrayList<Transaction> loaded = state.getParcelableArrayList("transactions");
            loaded.addAll(page);
            state.putParcelableArrayList("transactions", loaded);
            // A page of 5 rows keeps hasMore true, so scrolling asks again, while a page of 3 sets
            // it false and paging stops; an exactly full last page costs one more request that
            // returns no rows.
            state.putBoolean("hasMore", page.size() >= PAGE_SIZE);
        } else {
            // Paging stops after an error, or every layout would ask again.
            state.putBoolean("hasMore", false);
            handleErrorBundle(result);
        }
        updateUi();
    }

    /**
     * Copies the rows from state into the adapter's list.
     */
    protected void updateUi() {
        // Null before the first resetList, in which case the list stays empty.
        ArrayList<Transaction> loaded = state.getParcelableArrayList("transactions");
        transactions.clear();
        if (loaded != null) {
            transactions.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
        // Next follows the checked row, which the new data may have changed.
        updateNext();
    }

    /**
     * The cursor for the next page: the id of the last row loaded, 0 for the first page.
     */
    protected long getLastTransactionId() {
        ArrayList<Transaction> loaded = state.getParcelableArrayList("transactions");
        if (loaded == null || loaded.isEmpty()) {
            return 0L;
        }
        // For loaded rows with ids 41, 37 and 30 the cursor is 30, the id of the last row.
        return loaded.get(loaded.size() - 1).getTransactionId();
    }

    /**
     * Starts the subclass's task for the page after getLastTransactionId(); its result comes back
     * through handleResult.
     */
    protected abstract void loadNextPage();

    /**
     * Re-posts the subclass's results that are still stored; called on resume.
     */
    protected abstract void firePendingResults();

    /**
     * Each subclass annotates its override with @Subscribe and passes its page result to
     * handleResult.
     */
    public abstract void onApiResult(BaseApiTask.ApiTaskKey key);

    private void updateNext() {
        // Next reverses the selected row, so it waits for a selection.
        mNext.setEnabled(mList.getCheckedItemPosition() != ListView.INVALID_POSITION);
    }

    @OnClick(R.id.next)
    public void onNextClicked() {
        int position = mList.getCheckedItemPosition();
        // Without a checked row nothing happens; Next is disabled in that case anyway.
        if (position == ListView.INVALID_POSITION) return;
        // Kept in state so startReversal still finds the row after the rights check and the admin
        // dialog, even across recreation.
        state.putParcelable("reversal", adapter.getItem(position));
        // A time-based id of this check, so another list never takes its result.
        long id = System.currentTimeMillis();
        state.putLong("rightsRequest", id);
        // The result is received by rightsSubscriber and goes on to handleRightsResult.
        new ReversalRightsTask(id).start();
    }

    private void handleRightsResult(Bundle result) {
        // Null means no result is pending.
        if (result == null) return;
        if (result.containsKey("data")) {
            Permission permission = result.getParcelable("data");
            // When reversal is true the admin password is asked first; onResult then passes its
            // hash to startReversal, and onCancelled offers a password reset.
            if (permission.isReversal()) {
                new AdminAuthDialog()
                        .setTargetWithRequestCode(this, 0)
                        .show(getFragmentManager());
            } else {
                // No password is needed, so the reversal starts with a null hash.
                startReversal(null);
            }
        } else {
            handleErrorBundle(result);
        }
    }

    /**
     * passHash is null when no admin authorization was required.
     */
    private void startReversal(String passHash) {
        Transaction transaction = state.getParcelable("reversal");
        // The parameters land as amount, transactionId and passHash. The amount goes as a plain
        // number, "120" for 120.0.
        startActivityForResult(PaymentActivity.createPaymentIntentForAmount(getActivity(),
                BigDecimal.valueOf(transaction.getAmount()).stripTrailingZeros().toPlainString(),
                transaction.getTransactionId(), passHash), REQUEST_REVERSAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A done reversal is a new row, so the list is loaded again.
        if (requestCode == REQUEST_REVERSAL && resultCode == Activity.RESULT_OK) {
            // resetList also clears the checked row, so Next is disabled again.
            resetList();
        }
    }

    // Callback from AdminAuthDialog
    @Override
    public final void onResult(int requestCode, String passHash) {
        // The request code is not checked; AdminAuthDialog is opened only from handleRightsResult,
        // with code 0.
        startReversal(passHash);
    }

    @Override
    public final void onCancelled() {
        // Request code 53534 is what onPositive checks before opening the password reset dialog.
        SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                .setTitleRes(R.string.password_reset_title)
                .setMessage(getString(R.string.password_reset_question,
                        App.getInstance().deviceLogin.getEmail()))
                .setPositiveRes(R.string.password_reset_confirm)
                .setNegativeRes(R.string.dialog_cancel)
                .setTargetWithRequestCode(this, 53534);
        f.show(getFragmentManager());
    }

    // Callbacks from AdminPasswordResetDialog
    @Override
    public final void onSuccess() {
        SimpleAlertDialogFragment f = new SimpleAlertDialogFragment()
                .setMessageRes(R.string.password_reset_sent)
                .setPositiveRes(android.R.string.ok);
        f.show(getFragmentManager());
    }

    @Override
    public final void onError(Bundle errorInfo) {
        handleErrorBundle(errorInfo);
    }

    // Callbacks from SimpleAlertDialogFragment
    @Override
    public final void onPositive(int requestCode) {
        if (requestCode == 53534) {
            // Opened only after the user confirms the reset question.
            new AdminPasswordResetDialog()
                    .setTargetWithRequestCode(this, 0)
                    .show(getFragmentManager());
        }
    }

    @Override
    public final void onNegative() {
    }

    /**
     * Posted by StatementListFragment after a statement is closed; StatementTransactionsFragment
     * reloads its list on it.
     */
    public static class ReloadRequest {
    }

    /**
     * GET /config/rights without the admin password; Permission.reversal tells whether a reversal
     * needs it.
     */
    private static class ReversalRightsTask extends BaseApiTask {
        /**
         * The request id becomes part of the task key, which rightsSubscriber compares with the
         * stored one.
         */
        private ReversalRightsTask(long requestId) {
            super(requestId);
        }

        @Override
        protected void loadInBackground(Object __ignore, Bundle response) {
            // Authorized by the device token alone, with a new nonce for each call.
            response.putParcelable("data", getServer().getPermissions(
                    App.getInstance().deviceLogin.getToken(), null, newNonce()));
        }
    }
}
