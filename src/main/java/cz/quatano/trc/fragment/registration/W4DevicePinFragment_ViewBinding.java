package cz.quatano.trc.fragment.registration;

import android.support.design.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment_ViewBinding;

/**
 * Binds both PIN fields and the progress bar of W4DevicePinFragment from source by id, with the
 * types given in each lookup.
 */
public class W4DevicePinFragment_ViewBinding extends BaseBranchSelectedFragment_ViewBinding {
  private W4DevicePinFragment target;

  public W4DevicePinFragment_ViewBinding(W4DevicePinFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mPin = Utils.b(source, R.id.pin, "field 'mPin'", EditText.class);
    target.mPin2 = Utils.b(source, cz.quatano.trc.R.id.pin2, "field 'mPin2'", EditText.class);
    target.mProgress = Utils.b(source, cz.quatano.trc.R.id.progress, "field 'mProgress'", ProgressBar.class);
  }
}
