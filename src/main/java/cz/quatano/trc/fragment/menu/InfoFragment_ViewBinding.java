/*
 * Binds InfoFragment's text view and sends clicks on the content container to onContentClick
 * through a debouncing listener. Unbind clears the field and detaches that listener.
 */
package cz.quatano.trc.fragment.menu;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InfoFragment_ViewBinding implements Unbinder {
  private InfoFragment target;

  /**
   * Kept so unbind can remove the click listener installed on the content container.
   */
  private View view;

  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.info_content, "method 'onContentClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onContentClick();
      }
    });
  }

  @Override
  public void unbind() {
    InfoFragment target = this.target;
    // Throws when unbind runs again after the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;

    view.setOnClickListener(null);
    view = null;
  }
}
