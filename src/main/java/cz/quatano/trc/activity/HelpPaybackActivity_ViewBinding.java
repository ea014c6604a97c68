package cz.quatano.trc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

/**
 * Binds HelpPaybackActivity's card-number TextView, toolbar and card RelativeLayout from source by
 * id, failing on a missing view or the wrong type. unbind sets the three fields to null and throws
 * if it is called a second time.
 */
public class HelpPaybackActivity_ViewBinding implements Unbinder {
  private HelpPaybackActivity target;

  @UiThread
  public HelpPaybackActivity_ViewBinding(HelpPaybackActivity target, View source) {
    this.target = target;

    target.mCardNumber = Utils.findRequiredViewAsType(source, R.id.text_card_number, "field 'mCardNumber'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCardLayout = Utils.findRequiredViewAsType(source, R.id.relative_card, "field 'mCardLayout'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HelpPaybackActivity target = this.target;
    // Guards against a repeated unbind; the target is cleared before the fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardNumber = null;
    target.mToolbar = null;
    target.mCardLayout = null;
  }
}
