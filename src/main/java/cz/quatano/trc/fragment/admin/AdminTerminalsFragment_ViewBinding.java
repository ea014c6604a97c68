/*
 * Binds AdminTerminalsFragment's list and progress bar from its inflated view and clears both on
 * unbind; each lookup throws if the layout lacks the id or the view has another type.
 */
package cz.quatano.trc.fragment.admin;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AdminTerminalsFragment_ViewBinding implements Unbinder {
  private AdminTerminalsFragment target;

  public AdminTerminalsFragment_ViewBinding(AdminTerminalsFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", ListView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AdminTerminalsFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first call has already
    // dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mProgress = null;
  }
}
