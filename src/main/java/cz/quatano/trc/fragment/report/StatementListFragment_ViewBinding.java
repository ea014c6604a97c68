/*
 * Binds the statement list fragment's expandable list and its Next button, which serves both as
 * the mNext field and as the onNextClicked trigger through a debouncing listener. Unbind nulls
 * both fields and removes the click listener; a second unbind throws IllegalStateException.
 */
package cz.quatano.trc.fragment.report;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class StatementListFragment_ViewBinding implements Unbinder {
  private StatementListFragment target;

  private View view;

  public StatementListFragment_ViewBinding(final StatementListFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'onNextClicked'");
    // The single looked-up view is cast to Button for the field. The same view gets the click
    // listener and is kept so unbind can remove it.
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", Button.class);
    this.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onNextClicked();
      }
    });
    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    StatementListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;
    target.mList = null;

    view.setOnClickListener(null);
    view = null;
  }
}
