/*
 * Looks up the PIN login screen's keyboard, PIN, progress and error views by id and stores them
 * directly in the fragment's fields. unbind sets the same four fields back to null. No click
 * listeners are attached here, so unbind has no views of its own to release.
 */
package cz.quatano.trc.fragment.registration;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.ui.widget.KeyboardView;
import cz.quatano.trc.ui.widget.PinView;

public class PinLoginFragment_ViewBinding implements Unbinder
{
	private PinLoginFragment fragment;

	public PinLoginFragment_ViewBinding(
		PinLoginFragment fragment, View view)
	{
		this.fragment = fragment;
		fragment.mKeyboard = Utils.findRequiredViewAsType(view, R.id.keyboard, "field 'mKeyboard'", KeyboardView.class);
		fragment.mPin = Utils.findRequiredViewAsType(view, R.id.pin, "field 'mPin'", PinView.class);
		fragment.mProgress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'mProgress'", ProgressBar.class);
		fragment.mError = Utils.findRequiredViewAsType(view, R.id.error, "field 'mError'", TextView.class);
	}

	@Override
	public void unbind()
	{
		PinLoginFragment fragment = this.fragment;
		// The fragment reference is cleared on the first unbind, so calling unbind again throws.
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;

		fragment.mKeyboard = null;
		fragment.mPin = null;
		fragment.mProgress = null;
		fragment.mError = null;
	}

}
