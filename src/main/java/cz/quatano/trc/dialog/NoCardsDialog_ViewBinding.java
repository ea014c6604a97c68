/*
 * Looks up the order and tcp radio buttons in the inflated view and stores them in the dialog's
 * mOrder and mTpc fields; unbind() nulls both and drops its reference to the dialog, so a second
 * unbind() throws IllegalStateException.
 */
package cz.quatano.trc.dialog;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class NoCardsDialog_ViewBinding implements Unbinder {
  private NoCardsDialog target;

  public NoCardsDialog_ViewBinding(NoCardsDialog target, View source) {
    this.target = target;

    target.mOrder = Utils.findRequiredViewAsType(source, R.id.order, "field 'mOrder'", RadioButton.class);
    target.mTpc = Utils.findRequiredViewAsType(source, R.id.tcp, "field 'mTpc'", RadioButton.class);
  }

  public void unbind() {
    NoCardsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrder = null;
    target.mTpc = null;
  }
}
