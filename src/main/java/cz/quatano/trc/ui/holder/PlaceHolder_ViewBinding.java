/*
 * Fills the place holder's address and name text views from a view tree, then clears them in
 * unbind. This binding object owns the only reference to its target.
 */
package cz.quatano.trc.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class PlaceHolder_ViewBinding implements Unbinder {
  private PlaceHolder target;

  public PlaceHolder_ViewBinding(PlaceHolder target, View source) {
    this.target = target;

    target.mPlaceAddress = Utils.findRequiredViewAsType(source, R.id.place_address, "field 'mPlaceAddress'", TextView.class);
    target.mPlaceName = Utils.findRequiredViewAsType(source, R.id.place_name, "field 'mPlaceName'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaceHolder target = this.target;
    // The target reference is nulled before the fields, so a repeated unbind throws here rather
    // than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceAddress = null;
    target.mPlaceName = null;
  }
}
