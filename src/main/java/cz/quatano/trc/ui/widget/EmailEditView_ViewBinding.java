/*
 * Binds the email view's label, text field and delete button. It routes delete clicks to
 * onDeleteClicked, and unbind both clears the fields and detaches the click listener.
 */
package cz.quatano.trc.ui.widget;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EmailEditView_ViewBinding implements Unbinder {
  private EmailEditView target;

  /**
   * Kept only so unbind can remove the listener; the field on the target is nulled separately.
   */
  private View deleteView;

  public EmailEditView_ViewBinding(EmailEditView target, View source) {
    this.target = target;

    target.mNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'mNumber'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'onDeleteClicked'");
    target.mDelete = Utils.castView(view, R.id.delete, "field 'mDelete'", ImageButton.class);
    deleteView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onDeleteClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EmailEditView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumber = null;
    target.mText = null;
    target.mDelete = null;

    // Removing the listener stops the button from calling into the target after unbinding.
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
