/*
 * Butter Knife binding for PaymentNfcFragment: the constructor finds every annotated view in the
 * inflated layout, casts it to the field's type and assigns it to the fragment, then attaches
 * debounced click listeners that call onCancelClicked and onNextClicked. unbind undoes this by
 * nulling the fields and removing the listeners, and it may run only once for each binding.
 */
package cz.quatano.trc.fragment.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.ui.widget.PageIndicator;
import cz.quatano.trc.ui.widget.SlideLayout;

public class PaymentNfcFragment_ViewBinding implements Unbinder {
  private PaymentNfcFragment target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View swipeRightButtonView;

  private View nextView;

  public PaymentNfcFragment_ViewBinding(final PaymentNfcFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type fails with the quoted field description, so the
    // layout must contain every one of these ids.
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'mProgressIndicator'", PageIndicator.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.swipeRightButton, "field 'mSwipeRightButton' and method 'onCancelClicked'");
    target.mSwipeRightButton = Utils.castView(view, R.id.swipeRightButton, "field 'mSwipeRightButton'", SlideLayout.class);
    swipeRightButtonView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap cannot finish the
    // activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.infoLayout, "field 'mInfoLayout'", LinearLayout.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'onNextClicked'");
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
    target.mAd = Utils.findRequiredViewAsType(source, R.id.ad, "field 'mAd'", ImageView.class);
    // The order ar1 to ar5 is the order updateArrows uses for its staggered fade.
    target.mArrows = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.ar1, "field 'mArrows'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ar2, "field 'mArrows'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ar3, "field 'mArrows'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ar4, "field 'mArrows'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ar5, "field 'mArrows'", ImageView.class));
  }

  @Override
  public void unbind() {
    PaymentNfcFragment target = this.target;
    // A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressIndicator = null;
    target.mAmount = null;
    target.mSwipeRightButton = null;
    target.mMessage = null;
    target.mInfoLayout = null;
    target.mCancel = null;
    target.mNext = null;
    target.mAd = null;
    target.mArrows = null;

    swipeRightButtonView.setOnClickListener(null);
    swipeRightButtonView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
