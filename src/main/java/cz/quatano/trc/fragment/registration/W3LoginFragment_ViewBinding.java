/*
 * Binds the login screen's password field, progress bar and password-reset view onto a
 * W3LoginFragment, and sends clicks on the reset view to its onPasswordResetClicked() through a
 * listener that ignores rapid repeat taps. The base binding covers the views shared by branch
 * screens. unbind() first undoes this class's part and then delegates, so it may run only once.
 */
package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseBranchSelectedFragment_ViewBinding;

public class W3LoginFragment_ViewBinding extends BaseBranchSelectedFragment_ViewBinding {
  private W3LoginFragment target;
  private View passwordResetView;

  public W3LoginFragment_ViewBinding(final W3LoginFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    // Kept in a field, not only wired up, so unbind() can remove the listener attached here.
    passwordResetView = Utils.findRequiredView(source, R.id.password_reset, "method 'onPasswordResetClicked'");
    passwordResetView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onPasswordResetClicked();
      }
    });
  }

  @Override
  public void unbind() {
    W3LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPassword = null;
    target.mProgress = null;

    passwordResetView.setOnClickListener(null);
    passwordResetView = null;

    super.unbind();
  }
}
