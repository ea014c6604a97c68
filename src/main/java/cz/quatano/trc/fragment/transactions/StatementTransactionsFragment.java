/*
 * Shows the last statement's transactions as a read-only list. It reuses the waiter filter screen
 * from its parent but hides the next button, turns off item choice and disables the adapter. Pages
 * load through LastStatementTask, whose results are matched by request code. Waiter keys come from
 * the parent's FilterKeysLoader, which receives false here because isFilterEnabled returns false.
 */
package cz.quatano.trc.fragment.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.api.BaseApiTask;

public class StatementTransactionsFragment extends TransactionFilterListFragment {

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNext.setVisibility(View.GONE);
        mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        adapter.enabled = false;
    }    

    @Override
    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        if (key.getTaskClass().equals(LastStatementTask.class) && key.getReqCode() == getRequestCode()) {
            handleResult(BaseApiTask.retrieveResult(key));
        }
        if (key.getTaskClass().equals(FilterKeysLoader.class)) {
            applyFilterKeys(BaseApiTask.retrieveResult(key));
        }
    }
    
    /**
     * Any ReloadRequest posted on the bus restarts the list, and through the parent's resetList
     * this also reloads the filter keys.
     */
    @Subscribe
    public void onReloadRequested(ReloadRequest event) {
        resetList();
    }
    
    @Override
    protected final void firePendingResults() {
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(LastStatementTask.class, getRequestCode()));
        // 0L matches the request code that FilterKeysLoader passes to its superclass.
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(FilterKeysLoader.class, 0L));
    }

    @Override
    protected final void loadNextPage() {
        // The stored waiterId defaults to -1, which the task's constructor turns into null.
        new LastStatementTask(newRequestCode(), getLastTransactionId(),
                state.getLong("waiterId", -1L)).start();
    }
    
    @Override
    protected final boolean isFilterEnabled() {
        return false;
    }
    
    /**
     * Same request as the parent's TransactionsFilterTask except that the second argument to
     * transactions is false.
     */
    private static class LastStatementTask extends BaseApiTask {
        private Long cursor;

        LastStatementTask(long reqCode, long cursor, Long waiterId) {
            super(reqCode, waiterId == null || waiterId == -1L ? null : waiterId);
            this.cursor = cursor;
            clearAllResults(LastStatementTask.class);
        }

        @Override
        protected void loadInBackground(Object w, Bundle res) {
            Long waiterId = (Long) w;
            // A cursor of 0 or less is sent as null; a positive cursor is sent as is.
            Long cursor = this.cursor > 0 ? this.cursor : null;
            res.putParcelable("data", getServer()
                    .transactions(App.getInstance().deviceLogin.getToken(), false, waiterId, null, cursor, 5));
        }
    }
}
