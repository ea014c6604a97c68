/*
 * Lets the parent binding bind the list fields first, then stores the required waiter Spinner in
 * mWaitersSpinner. unbind clears that field, throws IllegalStateException on a second call and
 * then lets the parent clear its own bindings.
 */
package cz.quatano.trc.fragment.transactions;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class TransactionFilterListFragment_ViewBinding extends TransactionListFragment_ViewBinding {
  private TransactionFilterListFragment target;

  public TransactionFilterListFragment_ViewBinding(TransactionFilterListFragment target,
      View source) {
    super(target, source);
    this.target = target;

    target.mWaitersSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_waiters, "field 'mWaitersSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    TransactionFilterListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaitersSpinner = null;

    super.unbind();
  }
}
