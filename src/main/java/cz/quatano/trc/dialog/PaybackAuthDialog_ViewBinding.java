/*
 * Fills the dialog's four view fields from the inflated layout: mPassLayout as a plain View, and
 * the other three cast to EditText or ProgressBar. Each required lookup fails if its id is missing
 * from source. unbind() nulls the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package cz.quatano.trc.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class PaybackAuthDialog_ViewBinding implements Unbinder {
  private PaybackAuthDialog target;

  public PaybackAuthDialog_ViewBinding(PaybackAuthDialog target, View source) {
    this.target = target;

    target.mPassLayout = Utils.findRequiredView(source, R.id.passLayout, "field 'mPassLayout'");
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mPasswordPartner = Utils.findRequiredViewAsType(source, R.id.passwordPartner, "field 'mPasswordPartner'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  public void unbind() {
    PaybackAuthDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPassLayout = null;
    target.mPassword = null;
    target.mPasswordPartner = null;
    target.mProgress = null;
  }
}
