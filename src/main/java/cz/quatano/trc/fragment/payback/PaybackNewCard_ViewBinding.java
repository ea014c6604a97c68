/*
 * Connects a PaybackNewCard instance to its layout: the constructor looks up the list and the
 * order button in the source view, assigns them to the fragment's fields, and routes button clicks
 * through a debouncing listener to onNextClicked. unbind clears those fields and the click
 * listener; it works once, because it sets target to null first and a second call throws.
 */
package cz.quatano.trc.fragment.payback;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class PaybackNewCard_ViewBinding implements Unbinder {
  private PaybackNewCard target;

  private View orderButtonView;

  public PaybackNewCard_ViewBinding(final PaybackNewCard target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.payback_admin_listView, "field 'mListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.payback_order_button, "field 'mOrderButton' and method 'onNextClicked'");
    target.mOrderButton = Utils.castView(view, R.id.payback_order_button, "field 'mOrderButton'", Button.class);
    // Kept so unbind can remove the click listener.
    orderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PaybackNewCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mOrderButton = null;

    orderButtonView.setOnClickListener(null);
    orderButtonView = null;
  }
}
