package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment_ViewBinding;

/**
 * Binds W5ConfirmFragment's terminal id TextView from source. Other bindings come from the base
 * binding.
 */
public class W5ConfirmFragment_ViewBinding extends BaseBranchSelectedFragment_ViewBinding {
  private W5ConfirmFragment target;

  public W5ConfirmFragment_ViewBinding(W5ConfirmFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mTerminalId = Utils.b(source, R.id.terminal_id, "field 'mTerminalId'", TextView.class);
  }
}
