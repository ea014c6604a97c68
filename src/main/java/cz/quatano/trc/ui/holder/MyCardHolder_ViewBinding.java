/*
 * Binds the card holder's nine view fields from a view tree in the constructor and nulls them all
 * in unbind. Each lookup fails if its id is missing from the layout, and the quoted field name in
 * each call is used in that error message.
 */
package cz.quatano.trc.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class MyCardHolder_ViewBinding implements Unbinder {
  private MyCardHolder target;

  public MyCardHolder_ViewBinding(MyCardHolder target, View source) {
    this.target = target;

    // Views declared as plain View use findRequiredView. The typed ones go through
    // findRequiredViewAsType, which also checks that the found view has the expected class.
    target.mForeground = Utils.findRequiredView(source, R.id.foreground, "field 'mForeground'");
    target.mBackground = Utils.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mCardNumber = Utils.findRequiredViewAsType(source, R.id.my_card_number, "field 'mCardNumber'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.my_card_password_description, "field 'mDescription'", TextView.class);
    target.mCardImage = Utils.findRequiredViewAsType(source, R.id.my_card_image, "field 'mCardImage'", ImageView.class);
    target.mActionLayout = Utils.findRequiredViewAsType(source, R.id.action_layout, "field 'mActionLayout'", LinearLayout.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDeleteText = Utils.findRequiredViewAsType(source, R.id.delete_text, "field 'mDeleteText'", TextView.class);
    target.mUndoText = Utils.findRequiredViewAsType(source, R.id.undo_text, "field 'mUndoText'", TextView.class);
  }

  @Override
  public void unbind() {
    MyCardHolder target = this.target;
    // Guards against a second unbind: target is nulled on the first call, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the holder's view fields are all null, so any code in the holder that
    // touches them after unbinding would fail.
    target.mForeground = null;
    target.mBackground = null;
    target.mCardNumber = null;
    target.mDescription = null;
    target.mCardImage = null;
    target.mActionLayout = null;
    target.mDivider = null;
    target.mDeleteText = null;
    target.mUndoText = null;
  }
}
