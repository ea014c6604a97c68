/*
 * Binds the header holder's title and description fields by looking them up in a view tree, and
 * clears them again in unbind. Each binding object can be unbound only once.
 */
package cz.quatano.trc.ui.holder;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyCardHeaderHolder_ViewBinding implements Unbinder {
  private MyCardHeaderHolder target;

  public MyCardHeaderHolder_ViewBinding(MyCardHeaderHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCardHeaderHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDescription = null;
  }
}
