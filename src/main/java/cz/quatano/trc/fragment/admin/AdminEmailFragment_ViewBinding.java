/*
 * Connects AdminEmailFragment to its inflated layout. The constructor looks up each view by id in
 * source, casts it and stores it in the fragment's fields, and it routes clicks on next_button to
 * onNextClick through a DebouncingOnClickListener. unbind reverses this by clearing the fields and
 * the click listener, and it may run only once for each binding.
 */
package cz.quatano.trc.fragment.admin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AdminEmailFragment_ViewBinding implements Unbinder {
  private AdminEmailFragment target;

  /**
   * Kept so unbind can still remove the click listener after target.mNext has been cleared.
   */
  private View nextView;

  public AdminEmailFragment_ViewBinding(final AdminEmailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and this text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNext' and method 'onNextClick'");
    target.mNext = Utils.castView(view, R.id.next_button, "field 'mNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mCurrentEmail = Utils.findRequiredViewAsType(source, R.id.current_email, "field 'mCurrentEmail'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mEmail2 = Utils.findRequiredViewAsType(source, R.id.email2, "field 'mEmail2'", EditText.class);
  }

  @Override
  public void unbind() {
    AdminEmailFragment target = this.target;
    // A second call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;
    target.mProgress = null;
    target.mCurrentEmail = null;
    target.mEmail = null;
    target.mEmail2 = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
