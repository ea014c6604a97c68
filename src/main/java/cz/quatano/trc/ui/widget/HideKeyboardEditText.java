/*
 * EditText that handles Back itself before the input method sees it. Back hides the keyboard and
 * drops focus by briefly making the view unfocusable. Every other key goes to the normal handling.
 */
package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import cz.mibebex.ui.UiUtil;

public class HideKeyboardEditText extends AppCompatEditText {

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Both the down and up events of Back end up here, and both are consumed by returning
		// true.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			UiUtil.hideKeyboard(getContext(), this);

			//clear focus
			setCursorVisible(false);
			// Turning focusability off clears the current focus. Turning it back on lets a later
			// touch focus the field again.
			setFocusableInTouchMode(false);
			setFocusable(false);
			setFocusableInTouchMode(true);
			setFocusable(true);
			return true;
		} else {
			return super.onKeyPreIme(keyCode, event);
		}
	}

	public HideKeyboardEditText(Context context) {
		super(context);
	}

	public HideKeyboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HideKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
