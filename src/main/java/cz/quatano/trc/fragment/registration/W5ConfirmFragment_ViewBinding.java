/*
 * Binds the terminal id text view onto a W5ConfirmFragment after the base binding's views. A
 * missing id throws an exception naming the field, and unbind() throws if called twice.
 */
package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment_ViewBinding;

public class W5ConfirmFragment_ViewBinding extends BaseBranchSelectedFragment_ViewBinding {
  private W5ConfirmFragment target;

  public W5ConfirmFragment_ViewBinding(W5ConfirmFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mTerminalId = Utils.findRequiredViewAsType(source, R.id.terminal_id, "field 'mTerminalId'", TextView.class);
  }

  @Override
  public void unbind() {
    W5ConfirmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTerminalId = null;

    super.unbind();
  }
}
