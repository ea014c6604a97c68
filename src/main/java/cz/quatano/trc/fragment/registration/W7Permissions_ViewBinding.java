package cz.quatano.trc.fragment.registration;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseWizardFragment_ViewBinding;

/**
 * The superclass constructor runs first, so the base wizard fields are bound as well as the two
 * switches and the progress bar.
 */
public class W7Permissions_ViewBinding extends BaseWizardFragment_ViewBinding {
  private W7Permissions target;

  public W7Permissions_ViewBinding(W7Permissions target, View source) {
    super(target, source);
    this.target = target;

    target.mReport = Utils.b(source, R.id.permissions_report, "field 'mReport'", SwitchCompat.class);
    target.mReversal = Utils.b(source, R.id.permissions_reverse, "field 'mReversal'", SwitchCompat.class);
    target.mProgress = Utils.b(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }
}
