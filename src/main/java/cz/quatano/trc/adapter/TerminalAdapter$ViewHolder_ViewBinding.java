/*
 * Binds TerminalAdapter.ViewHolder's text and delete button to views looked up by id in a row, and
 * clears both fields on unbind. Each lookup throws if the id is absent from the row or the view
 * has another type, and the field name passed in is used in that error message.
 */
package cz.quatano.trc.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class TerminalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TerminalAdapter.ViewHolder target;

  @UiThread
  public TerminalAdapter$ViewHolder_ViewBinding(TerminalAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mText'", TextView.class);
    target.mDelete = Utils.findRequiredViewAsType(source, R.id.button_delete, "field 'mDelete'", ImageButton.class);
  }

  @Override
  public void unbind() {
    TerminalAdapter.ViewHolder target = this.target;
    // The target is cleared after the first unbind, so a second call fails here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mDelete = null;
  }
}
