/*
 * Connects AdminPinFragment to its inflated layout. It finds the three PIN fields, the progress
 * bar and next_button by id and stores them in the fragment, and it sends button clicks to
 * onNextClick through a DebouncingOnClickListener. unbind nulls those fields, removes the listener
 * and throws if called again.
 */
package cz.quatano.trc.fragment.admin;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdminPinFragment_ViewBinding implements Unbinder {
  private AdminPinFragment target;

  /**
   * Kept apart from target.mNext so unbind can still reach the button after that field is cleared.
   */
  private View nextView;

  public AdminPinFragment_ViewBinding(final AdminPinFragment target, View source) {
    this.target = target;

    View view;
    // Throws with this description naming the field and method if next_button is missing from
    // source.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNext' and method 'onNextClick'");
    target.mNext = Utils.castView(view, R.id.next_button, "field 'mNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    target.mPinCurrent = Utils.findRequiredViewAsType(source, R.id.pin_current, "field 'mPinCurrent'", EditText.class);
    target.mPin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'mPin'", EditText.class);
    target.mPin2 = Utils.findRequiredViewAsType(source, R.id.pin2, "field 'mPin2'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AdminPinFragment target = this.target;
    // Throws on a repeated unbind, since target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;
    target.mPinCurrent = null;
    target.mPin = null;
    target.mPin2 = null;
    target.mProgress = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
