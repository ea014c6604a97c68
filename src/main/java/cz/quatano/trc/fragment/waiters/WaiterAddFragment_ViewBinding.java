package cz.quatano.trc.fragment.waiters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

/**
 * Connects WaiterAddFragment's fields to views in its layout and routes mNext clicks to
 * onNextClicked.
 */
public class WaiterAddFragment_ViewBinding implements Unbinder {
	private WaiterAddFragment target;

	private View nextView;

	public WaiterAddFragment_ViewBinding(final WaiterAddFragment target,
	                                     View source) {
		this.target = target;


		target.mWaiterName = Utils.b(source, R.id.mWaiterName, "field 'mWaiterName'", EditText.class);
		View viewmNext = Utils.a(source, R.id.mNext, "field 'mNext' and method 'onNextClicked'");
		target.mNext = Utils.c(viewmNext, R.id.mNext, "field 'mNext'", Button.class);
		nextView = viewmNext;
		// DebouncingOnClickListener ignores a second click that arrives before the first is
		// handled, so one tap sends one request.
		viewmNext.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void a(View v) {
				target.onNextClicked();
			}
		});
		target.mProgress = Utils.b(source, R.id.mProgress, "field 'mProgress'", ProgressBar.class);
	}
}
