/*
 * Binds ViewHolderHelp1's fields: the constructor finds the hamburger toolbar and the waiter-name
 * TextView in source by id and assigns them to the holder, failing if either view is missing or
 * has another type. unbind sets the fields to null and may run only once.
 */
package cz.quatano.trc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class HelpActivity$ViewHolderHelp1_ViewBinding implements Unbinder {
  private HelpActivity.ViewHolderHelp1 target;

  @UiThread
  public HelpActivity$ViewHolderHelp1_ViewBinding(HelpActivity.ViewHolderHelp1 target,
      View source) {
    this.target = target;

    target.mToolbarHamburger = Utils.findRequiredViewAsType(source, R.id.toolbar_hamburger, "field 'mToolbarHamburger'", Toolbar.class);
    target.mWaiterName = Utils.findRequiredViewAsType(source, R.id.text_waiter_name, "field 'mWaiterName'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HelpActivity.ViewHolderHelp1 target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarHamburger = null;
    target.mWaiterName = null;
  }
}
