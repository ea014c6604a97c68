/*
 * Binds AdminWaitersFragment's ListView by the platform list id and clears it on unbind; the
 * footer button is found by hand.
 */
package cz.quatano.trc.fragment.admin;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdminWaitersFragment_ViewBinding implements Unbinder {
  private AdminWaitersFragment target;

  public AdminWaitersFragment_ViewBinding(AdminWaitersFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    AdminWaitersFragment target = this.target;
    // Unbinding a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
