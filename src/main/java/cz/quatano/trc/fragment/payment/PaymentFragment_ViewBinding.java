/*
 * Binds a PaymentFragment to its layout: the keypad, waiter spinner, amount text and no-waiter
 * text are looked up by id and cast into the fragment's fields, and the next button is both
 * assigned and given a debounced click listener that calls onNextClicked. unbind nulls those five
 * fields and removes the listener, and it throws if called a second time because target is cleared
 * first.
 */
package cz.quatano.trc.fragment.payment;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.ui.widget.KeyboardView;

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  /**
   * Kept only so unbind can remove the next button's listener.
   */
  private View nextView;

  public PaymentFragment_ViewBinding(final PaymentFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is absent or the view has a different type.
    target.mKeyboardView = Utils.findRequiredViewAsType(source, R.id.number_pad, "field 'mKeyboardView'", KeyboardView.class);
    target.mWaitersSpinner = Utils.findRequiredViewAsType(source, R.id.payment_spinner, "field 'mWaitersSpinner'", Spinner.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.payment_amount, "field 'mAmount'", TextView.class);
    target.mNoWaiter = Utils.findRequiredViewAsType(source, R.id.payment_no_waiter, "field 'mNoWaiter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.payment_next, "field 'mNext' and method 'onNextClicked'");
    target.mNext = Utils.castView(view, R.id.payment_next, "field 'mNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKeyboardView = null;
    target.mWaitersSpinner = null;
    target.mAmount = null;
    target.mNoWaiter = null;
    target.mNext = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
