/*
 * Fills the permission fragment's two switches and its progress bar from the view hierarchy after
 * the base class binds its own views. On unbind it clears those fields before the base class
 * clears its own.
 */
package cz.quatano.trc.fragment.registration;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseWizardFragment_ViewBinding;

public class W7Permissions_ViewBinding extends BaseWizardFragment_ViewBinding {
  private W7Permissions target;

  public W7Permissions_ViewBinding(W7Permissions target, View source) {
    super(target, source);
    this.target = target;

    target.mReport = Utils.findRequiredViewAsType(source, R.id.permissions_report, "field 'mReport'", SwitchCompat.class);
    target.mReversal = Utils.findRequiredViewAsType(source, R.id.permissions_reverse, "field 'mReversal'", SwitchCompat.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    W7Permissions target = this.target;
    // A second unbind finds target already null and throws, so the fields are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReport = null;
    target.mReversal = null;
    target.mProgress = null;

    super.unbind();
  }
}
