/*
 * Binds a settings row holder to its icon and title views by id and clears them again on unbind;
 * the group binding extends this class.
 */
package cz.quatano.trc.adapter;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  public SettingsAdapter$ViewHolderItem_ViewBinding(SettingsAdapter.ViewHolderItem target,
      View source) {
    this.target = target;

    // Each lookup requires a view with this id and of this type to exist in the row.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.ViewHolderItem target = this.target;
    // Unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
  }

  private SettingsAdapter.ViewHolderItem target;
}
