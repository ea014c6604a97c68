/*
 * Connects AdminPasswordFragment to its inflated layout. The constructor finds each view by id,
 * casts it into the fragment's fields and sends next_button clicks to onNextClick through a
 * DebouncingOnClickListener. unbind clears those fields and the listener, and it may be called
 * only once.
 */
package cz.quatano.trc.fragment.admin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AdminPasswordFragment_ViewBinding implements Unbinder {
  private AdminPasswordFragment target;

  /**
   * Holds the button separately so its listener can be removed after target.mNext is set to null.
   */
  private View nextView;

  public AdminPasswordFragment_ViewBinding(final AdminPasswordFragment target, View source) {
    this.target = target;

    View view;
    // Throws with this description if next_button is not in source.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNext' and method 'onNextClick'");
    target.mNext = Utils.castView(view, R.id.next_button, "field 'mNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mPassword2 = Utils.findRequiredViewAsType(source, R.id.password2, "field 'mPassword2'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AdminPasswordFragment target = this.target;
    // Calling unbind twice throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;
    target.mPassword = null;
    target.mPassword2 = null;
    target.mProgress = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
