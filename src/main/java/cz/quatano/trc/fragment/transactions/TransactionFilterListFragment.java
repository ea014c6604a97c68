/*
 * Adds a waiter filter spinner to the transactions list. The waiter list starts with an "all"
 * entry and is refreshed from FilterKeysLoader results, which applyFilterKeys stores under
 * "waiters" in state before updateUi copies them into the list the spinner's adapter holds.
 * Choosing a waiter stores its id under "waiterId" and resets the list, after which loadNextPage
 * starts TransactionsFilterTask with that id. Results arrive over the Otto bus in onApiResult, and
 * firePendingResults asks BaseApiTask to deliver held results for the same keys.
 */
package cz.quatano.trc.fragment.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.TransactionKeys;
import cz.quatano.trc.api.model.Waiter;

import java.util.ArrayList;
import java.util.List;

public class TransactionFilterListFragment extends TransactionListFragment {

    @BindView(R.id.spinner_waiters)
    Spinner mWaitersSpinner;

    /**
     * The adapter holds this exact list object, so updateUi clears and refills it in place instead
     * of assigning a new one.
     */
    private List<Waiter> waiters;
    private ArrayAdapter<Waiter> waitersAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waiters = new ArrayList<>();
        // The first entry is the "all" choice; updateUi falls back to index 0 when the stored
        // waiter is not found.
        waiters.add(Waiter.newSpecial(getString(R.string.title_all)));
        // After recreation the list kept in state is there at once, for the spinner's restored
        // selection.
        if (state.containsKey("waiters")) {
            // A saved list also starts with the "all" entry, because applyFilterKeys builds it
            // that way.
            waiters = new ArrayList<Waiter>(state.<Waiter>getParcelableArrayList("waiters"));
        }
        waitersAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_actionbar_item, waiters);
        waitersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWaitersSpinner.setAdapter(waitersAdapter);
        mWaitersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes straight into waiters, the same list the adapter shows.
                long id = waiters.get(i).getWaiterId();
                // updateUi calls setSelection, which can fire this listener; returning when the id
                // already matches keeps that from resetting the list again.
                if (state.getLong("waiterId", -1L) == id) return;
                state.putLong("waiterId", id);
                resetList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {/* ignore*/}
        });
    }

    /**
     * Each reset also refetches the waiter keys, passing isFilterEnabled so the statement subclass
     * requests them with false.
     */
    @Override
    protected final void resetList() {
        super.resetList();
        new FilterKeysLoader(isFilterEnabled()).start();
    }

    @Override
    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // Only the page for the current request code is handled; an older TransactionsFilterTask
        // result is dropped.
        if (key.getTaskClass().equals(TransactionsFilterTask.class) && key.getReqCode() == getRequestCode()) {
            handleResult(BaseApiTask.retrieveResult(key));
        }
        if (key.getTaskClass().equals(FilterKeysLoader.class)) {
            applyFilterKeys(BaseApiTask.retrieveResult(key));
        }
    }

    /**
     * Apply data to adapter from Bundle received from API
     */
    protected final void applyFilterKeys(Bundle result) {
        // A null bundle leaves everything as it is. A bundle with data yields a fresh list made of
        // the "all" entry plus the server's waiters, saved in state so onCreate can reuse it and
        // then shown by updateUi.
        if (result == null) return;
        if (result.containsKey("data")) {
            ArrayList<Waiter> waiters = new ArrayList<>();
            waiters.add(Waiter.newSpecial(getString(R.string.title_all)));
            waiters.addAll(((TransactionKeys) result.getParcelable("data")).getWaiters());
            state.putParcelableArrayList("waiters", waiters);
            updateUi();
        } else { // message
            // Without a data entry the bundle is passed to handleErrorBundle.
            handleErrorBundle(result);
        }
    }

    @Override
    protected void firePendingResults() {
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(TransactionsFilterTask.class, getRequestCode()));
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(FilterKeysLoader.class, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Waiter keys are reloaded on every resume, not only on resetList.
        new FilterKeysLoader(isFilterEnabled()).start();
    }

    @Override
    protected final void updateUi() {
        super.updateUi();
        // Null until the first filter keys have been stored; the spinner then keeps its current
        // list.
        ArrayList<Waiter> parcelableArrayList = state.getParcelableArrayList("waiters");
        if (parcelableArrayList != null) {
            waiters.clear();
            waiters.addAll(parcelableArrayList);
            waitersAdapter.notifyDataSetChanged();
        }
        // Example: a stored waiterId of 7 with no matching entry makes indexOf return -1, so the
        // selection falls back to 0, the "all" entry. Matching uses equals against a Waiter built
        // from the stored id.
        int idx = waiters.indexOf(new Waiter(state.getLong("waiterId", -1L)));
        if (idx == -1) idx = 0; // root
        mWaitersSpinner.setSelection(idx);
    }

    @Override
    protected void loadNextPage() {
        new TransactionsFilterTask(newRequestCode(),
                getLastTransactionId(), state.getLong("waiterId", -1L)).start();
    }

    /**
     * Overridden by subclasses; the value goes to FilterKeysLoader on every reset and resume.
     */
    protected boolean isFilterEnabled() {
        return true;
    }

    /**
     * Loads one page of transactions with the second argument to transactions set to true; the
     * statement subclass's task differs only in passing false.
     */
    private static class TransactionsFilterTask extends BaseApiTask {
        private Long cursor;

        TransactionsFilterTask(long reqCode, long cursor, Long waiterId) {
            // The default waiterId -1 and null both become a null value here.
            super(reqCode, waiterId == null || waiterId == -1L ? null : waiterId);
            this.cursor = cursor;
            clearAllResults(TransactionsFilterTask.class);
        }

        @Override
        protected void loadInBackground(Object w, Bundle res) {
            Long waiterId = (Long) w;
            // A cursor of 0 or less is sent as null; a positive cursor is sent as is.
            Long cursor = this.cursor > 0 ? this.cursor : null;
            res.putParcelable("data", getServer()
                    .transactions(App.getInstance().deviceLogin.getToken(), true, waiterId, null, cursor, 5));
        }
    }

    /**
     * Protected so StatementTransactionsFragment can match its results. Its request code is always
     * 0, which is why both fragments' firePendingResults use 0 for its key.
     */
    protected static class FilterKeysLoader extends BaseApiTask {
        private boolean filtered;

        FilterKeysLoader(boolean filtered) {
            super(0L);
            this.filtered = filtered;
        }

        @Override
        protected void loadInBackground(Object key, Bundle res) {
            // The filtered flag is forwarded unchanged to transactionKeys.
            res.putParcelable("data", getServer()
                    .transactionKeys(App.getInstance().deviceLogin.getToken(), filtered));
        }
    }
}
