/*
 * Wires MenuFragment's views. It finds the terminal-id and payback text views, then installs
 * debouncing click listeners: payback, payment, transactions, report, admin and about go to
 * onItemClicked, and the call button goes to onCallClick. Every view with a listener is kept in a
 * field so unbind can detach it. Unbind may run only once; it nulls the fragment's fields, removes
 * each listener and drops the view references.
 */
package cz.quatano.trc.fragment.menu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  /**
   * Reused: it first holds the payback view and is then overwritten with the about view, so the
   * payback view is also kept in view2.
   */
  private View view;

  private View view2;

  private View view3;

  private View view4;

  private View view5;

  private View view6;

  private View view7;

  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    target.mTerminalId = Utils.findRequiredViewAsType(source, R.id.terminal_id, "field 'mTerminalId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.payback, "field 'mPayback' and method 'onItemClicked'");
    // One lookup serves both as the mPayback field and as a click target, so the found view is
    // cast rather than searched again.
    target.mPayback = Utils.castView(view, R.id.payback, "field 'mPayback'", TextView.class);
    // Copy taken before view is reassigned to the about item; unbind detaches the payback listener
    // through this field.
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view3 = Utils.findRequiredView(source, R.id.call_button, "method 'onCallClick'");
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // Casts the clicked view to Button, failing with a message naming onCallClick if
        // call_button is of another type.
        target.onCallClick(Utils.castParam(v, "doClick", 0, "onCallClick", 0, Button.class));
      }
    });
    view4 = Utils.findRequiredView(source, R.id.payment, "method 'onItemClicked'");
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view5 = Utils.findRequiredView(source, R.id.transactions, "method 'onItemClicked'");
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view6 = Utils.findRequiredView(source, R.id.report, "method 'onItemClicked'");
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    view7 = Utils.findRequiredView(source, R.id.admin, "method 'onItemClicked'");
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onItemClicked(v);
      }
    });
    // This overwrites the payback reference held in view, which is why view2 was set above.
    view = Utils.findRequiredView(source, R.id.about, "method 'onItemClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onItemClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // A repeated unbind throws here, before any of the cleared view fields could be dereferenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTerminalId = null;
    target.mPayback = null;

    // view2 holds the payback view, and view at the end holds the about view, so both listeners
    // are removed.
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
    view.setOnClickListener(null);
    view = null;
  }
}
