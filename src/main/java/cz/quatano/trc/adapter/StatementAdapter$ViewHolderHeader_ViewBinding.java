/*
 * Binds a statement header row holder to its eight views, which are the arrow, show/hide label,
 * title, from and to dates with the to label, total and count, and clears all of them on unbind.
 */
package cz.quatano.trc.adapter;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StatementAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  public StatementAdapter$ViewHolderHeader_ViewBinding(StatementAdapter.ViewHolderHeader target,
      View source) {
    this.target = target;

    // Each lookup requires a view with that id and type in the row; the quoted text names the
    // field in the error when the view is missing.
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrow'", ImageView.class);
    target.mShowHide = Utils.findRequiredViewAsType(source, R.id.show_hide, "field 'mShowHide'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mFrom = Utils.findRequiredViewAsType(source, R.id.from, "field 'mFrom'", TextView.class);
    target.mToTitle = Utils.findRequiredViewAsType(source, R.id.to_title, "field 'mToTitle'", TextView.class);
    target.mTo = Utils.findRequiredViewAsType(source, R.id.to, "field 'mTo'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotal'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
  }

  @Override
  public void unbind() {
    StatementAdapter.ViewHolderHeader target = this.target;
    // The target reference is dropped before the fields are nulled, so a later unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mArrow = null;
    target.mShowHide = null;
    target.mTitle = null;
    target.mFrom = null;
    target.mToTitle = null;
    target.mTo = null;
    target.mTotal = null;
    target.mCount = null;
  }

  private StatementAdapter.ViewHolderHeader target;
}
