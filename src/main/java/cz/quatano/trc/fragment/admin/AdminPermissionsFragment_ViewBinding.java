/*
 * Connects AdminPermissionsFragment to its layout. It looks up the report and reversal switches
 * and the progress bar by id and stores them in the fragment's fields, and unbind clears those
 * fields. No click handler is wired here, because the fragment sets its own checked-change
 * listeners. A lookup with a missing id or wrong view type throws.
 */
package cz.quatano.trc.fragment.admin;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AdminPermissionsFragment_ViewBinding implements Unbinder {
  private AdminPermissionsFragment target;

  public AdminPermissionsFragment_ViewBinding(AdminPermissionsFragment target, View source) {
    this.target = target;

    target.mReport = Utils.findRequiredViewAsType(source, R.id.report, "field 'mReport'", SwitchCompat.class);
    target.mReversal = Utils.findRequiredViewAsType(source, R.id.reversal, "field 'mReversal'", SwitchCompat.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AdminPermissionsFragment target = this.target;
    // A second unbind throws, as target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReport = null;
    target.mReversal = null;
    target.mProgress = null;
  }
}
