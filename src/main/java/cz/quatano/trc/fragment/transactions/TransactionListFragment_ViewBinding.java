/*
 * Binds TransactionListFragment's list and Next button from the inflated layout and routes Next's
 * clicks to onNextClicked through a debouncing listener. The button view is kept so that unbind
 * can remove that listener as well as clear both fields.
 */
package cz.quatano.trc.fragment.transactions;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class TransactionListFragment_ViewBinding implements Unbinder {
  private TransactionListFragment target;

  private View view;

  public TransactionListFragment_ViewBinding(final TransactionListFragment target, View source) {
    this.target = target;

    View view;
    // The list is bound by the platform id android.R.id.list, so the layout's ListView must use
    // that id.
    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'onNextClicked'");
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", Button.class);
    this.view = view;
    // The debouncing listener drops a click that follows right after another, so a double tap
    // starts only one rights check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TransactionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mNext = null;

    // Removing the listener stops clicks from reaching the fragment after unbind.
    view.setOnClickListener(null);
    view = null;
  }
}
