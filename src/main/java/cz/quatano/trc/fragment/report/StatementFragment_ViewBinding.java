/*
 * Assigns the statement fragment's tab layout and view pager from the inflated view, which must
 * contain both ids, and sets both fields back to null on unbind. A second unbind throws
 * IllegalStateException.
 */
package cz.quatano.trc.fragment.report;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class StatementFragment_ViewBinding implements Unbinder {
  private StatementFragment target;

  public StatementFragment_ViewBinding(StatementFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    StatementFragment target = this.target;
    // target is nulled before the fields are cleared, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
