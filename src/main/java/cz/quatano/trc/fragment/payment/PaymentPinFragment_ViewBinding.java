/*
 * Looks up the keyboard, PIN, progress and error views and the close icon by id, and writes them
 * straight into the fragment's fields. The constructor also attaches the close listener. unbind
 * nulls the same fields and removes that listener, and uses the stored fragment reference as a
 * guard so that it can run only once.
 */
package cz.quatano.trc.fragment.payment;

import cz.quatano.trc.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.ui.widget.KeyboardView;
import cz.quatano.trc.ui.widget.PinView;

/**
 * Binds the PaymentPinFragment views and routes taps on the close icon to onCloseClick.
 */
public class PaymentPinFragment_ViewBinding implements Unbinder
{
	/**
	 * Non-null while bound. unbind clears it first, so a second unbind finds null and throws
	 * IllegalStateException.
	 */
	private PaymentPinFragment fragment;

	public PaymentPinFragment_ViewBinding(
		PaymentPinFragment fragment, View view)
	{
		this.fragment = fragment;
		fragment.mKeyboard = Utils.findRequiredViewAsType(view, R.id.keyboard, "field 'mKeyboard'", KeyboardView.class);
		fragment.mPin = Utils.findRequiredViewAsType(view, R.id.pin, "field 'mPin'", PinView.class);
		fragment.mProgress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'mProgress'", ProgressBar.class);
		fragment.mError = Utils.findRequiredViewAsType(view, R.id.error, "field 'mError'", TextView.class);
		// One lookup serves both the mClose field and the click handler, which is why the
		// description string names both uses.
		View view1 = Utils.findRequiredView(view, R.id.close, "field 'mClose' and method 'onCloseClick'");
		fragment.mClose = Utils.castView(view1, R.id.close, "field 'mClose'", ImageView.class);
		// Held only so that unbind can remove the listener from this exact view.
		closeView = view1;
		// The debouncing listener ignores a repeated tap that arrives before the first one is
		// handled, so onCloseClick runs once per tap burst.
		view1.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public final void doClick(View p0)
			{
				fragment.onCloseClick();
			}
		});
	}

	private View closeView;

	@Override
	public void unbind()
	{
		PaymentPinFragment fragment = this.fragment;
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;

		fragment.mKeyboard = null;
		fragment.mPin = null;
		fragment.mProgress = null;
		fragment.mError = null;
		fragment.mClose = null;

		// Removing the listener drops the anonymous listener's captured reference to the fragment.
		closeView.setOnClickListener(null);
		closeView = null;
	}
}
