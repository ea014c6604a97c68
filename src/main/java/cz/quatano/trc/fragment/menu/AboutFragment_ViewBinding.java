package cz.quatano.trc.fragment.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  /**
   * Both text views must exist in the inflated layout with these ids.
   */
  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    target.mVersion = Utils.findRequiredViewAsType(source, 2131165305, "field 'mVersion'", TextView.class);
    target.mAbout = Utils.findRequiredViewAsType(source, 2131165304, "field 'mAbout'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersion = null;
    target.mAbout = null;
  }
}
