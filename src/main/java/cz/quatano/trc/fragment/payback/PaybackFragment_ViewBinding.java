/*
 * Binds PaybackFragment's menu ListView and card RecyclerView from the inflated layout, throwing
 * if either id is missing or has another type, and clears both on unbind.
 */
package cz.quatano.trc.fragment.payback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class PaybackFragment_ViewBinding implements Unbinder {
  private PaybackFragment target;

  public PaybackFragment_ViewBinding(PaybackFragment target, View source) {
    this.target = target;

    target.mMenu = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mMenu'", ListView.class);
    target.mCards = Utils.findRequiredViewAsType(source, R.id.payback_cards, "field 'mCards'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PaybackFragment target = this.target;
    // A second unbind throws, since the first one dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenu = null;
    target.mCards = null;
  }
}
