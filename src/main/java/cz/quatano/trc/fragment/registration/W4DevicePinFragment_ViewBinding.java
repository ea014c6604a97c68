/*
 * Binds the two PIN fields and the progress bar of the device PIN layout onto a
 * W4DevicePinFragment, on top of the base binding's shared views. A missing id throws an exception
 * naming the field at bind time. unbind() clears the three fields, then the base views, and throws
 * if called twice.
 */
package cz.quatano.trc.fragment.registration;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment_ViewBinding;

public class W4DevicePinFragment_ViewBinding extends BaseBranchSelectedFragment_ViewBinding {
  private W4DevicePinFragment target;

  public W4DevicePinFragment_ViewBinding(W4DevicePinFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPin'", EditText.class);
    target.mPin2 = Utils.findRequiredViewAsType(source, cz.quatano.trc.R.id.pin2, "field 'mPin2'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, cz.quatano.trc.R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    W4DevicePinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPin = null;
    target.mPin2 = null;
    target.mProgress = null;

    super.unbind();
  }
}
