package cz.quatano.trc.fragment.payment;

import android.support.design.R;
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
 * Binds the PaymentPinFragment views and routes taps on the close icon to OnCloseClick.
 */
public class PaymentPinFragment_ViewBinding implements Unbinder
{
	private PaymentPinFragment fragment;

	public PaymentPinFragment_ViewBinding(
		PaymentPinFragment fragment, View view)
	{
		this.fragment = fragment;
		fragment.mKeyboard = Utils.b(view, 2131165359, "field 'mKeyboard'", KeyboardView.class);
		fragment.mPin = Utils.b(view, R.id.pin, "field 'mPin'", PinView.class);
		fragment.mProgress = Utils.b(view, 2131165408, "field 'mProgress'", ProgressBar.class);
		fragment.mError = Utils.b(view, 2131165292, "field 'mError'", TextView.class);
		// One view serves both the mClose field and the click handler, so it is looked up once and
		// kept in closeView.
		View view1 = Utils.a(view, 2131165333, "field 'mClose' and method 'OnCloseClick'");
		fragment.mClose = Utils.c(view1, 2131165333, "field 'mClose'", ImageView.class);
		closeView = view1;
		// The debouncing listener ignores a repeated tap that arrives before the first one is
		// handled, so OnCloseClick runs once per tap burst.
		view1.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public final void a(View p0)
			{
				fragment.OnCloseClick();
			}
		});
	}

	private View closeView;
}
