/*
 * Binds the email, password and retype fields of the register layout onto a W3RegisterFragment
 * after the base binding has bound its shared views. Each lookup throws an exception naming the
 * field if the layout lacks the id. unbind() nulls the fields and delegates, and a second call
 * throws.
 */
package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment_ViewBinding;

public class W3RegisterFragment_ViewBinding extends BaseBranchSelectedFragment_ViewBinding {
  private W3RegisterFragment target;

  public W3RegisterFragment_ViewBinding(W3RegisterFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mPassword2 = Utils.findRequiredViewAsType(source, R.id.password2, "field 'mPassword2'", EditText.class);
  }

  @Override
  public void unbind() {
    W3RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;
    target.mPassword2 = null;

    super.unbind();
  }
}
