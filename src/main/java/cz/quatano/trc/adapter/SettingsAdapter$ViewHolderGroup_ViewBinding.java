/*
 * Binds a settings group row holder: the parent binding first fills the icon and title, then this
 * one adds the arrow and divider views.
 */
package cz.quatano.trc.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class SettingsAdapter$ViewHolderGroup_ViewBinding extends SettingsAdapter$ViewHolderItem_ViewBinding {
  public SettingsAdapter$ViewHolderGroup_ViewBinding(SettingsAdapter.ViewHolderGroup target,
      View source) {
    super(target, source);

    // Kept in its own field because the parent's target is private.
    this.target = target;

    target.mArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrow'", ImageView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    SettingsAdapter.ViewHolderGroup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mArrow = null;
    target.mDivider = null;

    // The parent is unbound last, after this class's own fields are cleared.
    super.unbind();
  }

  private SettingsAdapter.ViewHolderGroup target;
}
