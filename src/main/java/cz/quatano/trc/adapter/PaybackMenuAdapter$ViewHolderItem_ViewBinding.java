/*
 * Binds a PaybackMenuAdapter row holder to its views: the constructor looks up the icon, title and
 * subtitle by id in the row and stores them in the holder, and unbind clears those fields again.
 */
package cz.quatano.trc.adapter;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PaybackMenuAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  public PaybackMenuAdapter$ViewHolderItem_ViewBinding(PaybackMenuAdapter.ViewHolderItem target,
      View source) {
    this.target = target;

    // Each lookup requires a view with this id and of this type to exist in the row.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'mSubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PaybackMenuAdapter.ViewHolderItem target = this.target;
    // A second unbind throws IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
    target.mSubTitle = null;
  }

  private PaybackMenuAdapter.ViewHolderItem target;
}
