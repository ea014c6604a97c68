/*
 * Binds the five TextViews of TransactionAdapter.ViewHolder (waiter, transaction id, date, device
 * id, amount) to their views in a transaction row. Unbind nulls them again. Each lookup throws if
 * its id is missing from the row or the view is not a TextView.
 */
package cz.quatano.trc.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class TransactionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TransactionAdapter.ViewHolder target;

  @UiThread
  public TransactionAdapter$ViewHolder_ViewBinding(TransactionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field names only feed the error text when a lookup fails; they must match the
    // holder's fields for that text to be accurate.
    target.mWaiterName = Utils.findRequiredViewAsType(source, R.id.waiter_name, "field 'mWaiterName'", TextView.class);
    target.mTransactionId = Utils.findRequiredViewAsType(source, R.id.transaction_id, "field 'mTransactionId'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mDeviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'mDeviceId'", TextView.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionAdapter.ViewHolder target = this.target;
    // Unbind works once: target is nulled right after this check, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaiterName = null;
    target.mTransactionId = null;
    target.mDate = null;
    target.mDeviceId = null;
    target.mAmount = null;
  }
}
