/*
 * Binds the three view fields of AdminStatementEmailsFragment from a root view and wires the next
 * button's clicks to onNextClick. unbind clears the fields and the click listener and may run only
 * once, since a second call throws.
 */
package cz.quatano.trc.fragment.admin;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AdminStatementEmailsFragment_ViewBinding implements Unbinder {
  private AdminStatementEmailsFragment target;

  private View nextView;

  public AdminStatementEmailsFragment_ViewBinding(final AdminStatementEmailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and its message names the field and method
    // given in this description.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNext' and method 'onNextClick'");
    target.mNext = Utils.castView(view, R.id.next_button, "field 'mNext'", Button.class);
    nextView = view;
    // DebouncingOnClickListener ignores a click that arrives while it is briefly disabled after
    // the previous one, so a quick double tap calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mEmails = Utils.findRequiredViewAsType(source, R.id.statement_emails, "field 'mEmails'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AdminStatementEmailsFragment target = this.target;
    // target is nulled below, so any later call fails here instead of touching a released
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;
    target.mProgress = null;
    target.mEmails = null;

    // The listener is removed through the view saved in nextView, since mNext was already nulled
    // above; the view then no longer refers to the fragment.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
