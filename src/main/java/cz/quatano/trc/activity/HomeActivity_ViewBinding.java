/*
 * Adds HomeActivity's drawer to the base activity binding. unbind sets it to null, throws on a
 * repeated call, and then lets the base binding clear its own fields.
 */
package cz.quatano.trc.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity_ViewBinding;

public class HomeActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The own target is cleared before the base class unbinds.
    this.target = null;

    target.mDrawer = null;

    super.unbind();
  }
}
