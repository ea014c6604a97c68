package cz.quatano.trc.fragment.registration;

import android.support.design.R;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.ui.widget.KeyboardView;
import cz.quatano.trc.ui.widget.PinView;

/**
 * Binds the same four view IDs as PaymentPinFragment_ViewBinding. No click handler is bound; keys
 * arrive through KeyboardListener.
 */
public class PinLoginFragment_ViewBinding implements Unbinder
{
	private PinLoginFragment fragment;

	public PinLoginFragment_ViewBinding(
		PinLoginFragment fragment, View view)
	{
		this.fragment = fragment;
		fragment.mKeyboard = Utils.b(view, 2131165359, "field 'mKeyboard'", KeyboardView.class);
		fragment.mPin = Utils.b(view, R.id.pin, "field 'mPin'", PinView.class);
		fragment.mProgress = Utils.b(view, 2131165408, "field 'mProgress'", ProgressBar.class);
		fragment.mError = Utils.b(view, 2131165292, "field 'mError'", TextView.class);
	}

}
