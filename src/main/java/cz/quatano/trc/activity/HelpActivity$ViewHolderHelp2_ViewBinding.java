/*
 * Binds ViewHolderHelp2's amount TextView from source by id, failing if the view is missing or has
 * another type. unbind sets the field to null and may run only once.
 */
package cz.quatano.trc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class HelpActivity$ViewHolderHelp2_ViewBinding implements Unbinder {
  private HelpActivity.ViewHolderHelp2 target;

  @UiThread
  public HelpActivity$ViewHolderHelp2_ViewBinding(HelpActivity.ViewHolderHelp2 target,
      View source) {
    this.target = target;

    target.mAmount = Utils.findRequiredViewAsType(source, R.id.text_amount, "field 'mAmount'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HelpActivity.ViewHolderHelp2 target = this.target;
    // A repeated unbind throws, because the target reference is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAmount = null;
  }
}
