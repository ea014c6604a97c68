/*
 * Binds a statement waiter row holder to its name, total and count views by id, and clears those
 * fields on unbind.
 */
package cz.quatano.trc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class StatementAdapter$ViewHolderChild_ViewBinding implements Unbinder {
  public StatementAdapter$ViewHolderChild_ViewBinding(StatementAdapter.ViewHolderChild target,
      View source) {
    this.target = target;

    // Each view must exist in the row with the given type for binding to succeed.
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotal'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
  }

  @Override
  public void unbind() {
    StatementAdapter.ViewHolderChild target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mTotal = null;
    target.mCount = null;
  }

  private StatementAdapter.ViewHolderChild target;
}
