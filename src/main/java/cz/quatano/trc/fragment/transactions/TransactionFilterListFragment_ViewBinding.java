package cz.quatano.trc.fragment.transactions;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class TransactionFilterListFragment_ViewBinding extends TransactionListFragment_ViewBinding {
  private TransactionFilterListFragment target;

  public TransactionFilterListFragment_ViewBinding(TransactionFilterListFragment target,
      View source) {
    // The parent binding runs first and assigns the inherited fields before the spinner is bound.
    super(target, source);
    this.target = target;

    // The spinner comes from R.id.spinner_waiters, which fragment_transactions_list must contain.
    target.mWaitersSpinner = Utils.b(source, R.id.spinner_waiters, "field 'mWaitersSpinner'", Spinner.class);
  }
}
