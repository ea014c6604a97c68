/*
 * Connects TermsOfUseFragment to its layout: it stores the terms TextView in the fragment and
 * wires the next and back buttons to onNextClick and onBackClick through debouncing click
 * listeners. The button views are kept in fields so unbind can remove their listeners, and unbind
 * throws IllegalStateException on a second call.
 */
package cz.quatano.trc.fragment.transactions;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class TermsOfUseFragment_ViewBinding implements Unbinder {
  private TermsOfUseFragment target;

  /**
   * Held only so unbind can detach this button's listener; backView serves the same purpose.
   */
  private View nextView;

  private View backView;

  public TermsOfUseFragment_ViewBinding(final TermsOfUseFragment target, View source) {
    this.target = target;

    target.mTermsMessage = Utils.findRequiredViewAsType(source, R.id.terms_message, "field 'mTermsMessage'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_next, "method 'onNextClick'");
    nextView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives right after another, so
    // a quick double tap does not start registration twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    TermsOfUseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mTermsMessage = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
