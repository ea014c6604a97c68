/*
 * Binds the report layout's text and progress views into mContent and mProgress, failing if either
 * id is missing; unbind() clears both and the target reference, and a second unbind() throws
 * IllegalStateException.
 */
package cz.quatano.trc.dialog;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StatementReportDialog_ViewBinding implements Unbinder {
  private StatementReportDialog target;

  public StatementReportDialog_ViewBinding(StatementReportDialog target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.text, "field 'mContent'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  public void unbind() {
    StatementReportDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mProgress = null;
  }
}
