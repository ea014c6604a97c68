/*
 * Binds the three branch text views on top of the parent's next-button binding and clears them
 * again on unbind. Each lookup throws if the layout lacks the view, so every layout for this
 * fragment must contain all three.
 */
package cz.quatano.trc.fragment.base;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class BaseBranchSelectedFragment_ViewBinding extends BaseWizardFragment_ViewBinding {
  private BaseBranchSelectedFragment target;

  public BaseBranchSelectedFragment_ViewBinding(BaseBranchSelectedFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mPartnerName = Utils.findRequiredViewAsType(source, R.id.partner_name, "field 'mPartnerName'", TextView.class);
    target.mBranchName = Utils.findRequiredViewAsType(source, R.id.branch_name, "field 'mBranchName'", TextView.class);
    target.mBranchStreet = Utils.findRequiredViewAsType(source, R.id.branch_street, "field 'mBranchStreet'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseBranchSelectedFragment target = this.target;
    // A second unbind call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPartnerName = null;
    target.mBranchName = null;
    target.mBranchStreet = null;

    // This class clears its own fields before the parent clears the next button, the reverse of
    // the binding order.
    super.unbind();
  }
}
