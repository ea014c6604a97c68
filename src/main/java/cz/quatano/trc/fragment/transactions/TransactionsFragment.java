/*
 * Shows the current period's transactions under the Transactions title and reuses its base
 * classes' filtering, paging and reversal. It only sets the title and makes the inherited result
 * handler visible to the bus.
 */
package cz.quatano.trc.fragment.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;

/**
 * The Transactions menu item: the current period's transactions with the waiter filter, each
 * selectable for a reversal.
 */
public class TransactionsFragment extends TransactionFilterListFragment {

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after the base view setup has run.
        setTitleRes(R.string.title_transactions);
    }

    @Override
    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        // Otto finds only the methods annotated in the registered object's own class, so the
        // inherited handler is annotated again here.
        super.onApiResult(key);
    }
}
