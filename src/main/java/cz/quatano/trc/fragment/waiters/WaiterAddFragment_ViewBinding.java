/*
 * Butter Knife binding for WaiterAddFragment. The constructor finds the name field, next button
 * and progress bar in the inflated view, stores them in the fragment's fields, and routes
 * next-button clicks to onNextClicked. unbind undoes all of this and may run only once.
 */
package cz.quatano.trc.fragment.waiters;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class WaiterAddFragment_ViewBinding implements Unbinder {
	private WaiterAddFragment target;

	private View nextView;

	public WaiterAddFragment_ViewBinding(final WaiterAddFragment target,
	                                     View source) {
		this.target = target;


		target.mWaiterName = Utils.findRequiredViewAsType(source, R.id.mWaiterName, "field 'mWaiterName'", EditText.class);
		// findRequiredView fails if the layout lacks this id; the message names the field and
		// method.
		View viewmNext = Utils.findRequiredView(source, R.id.mNext, "field 'mNext' and method 'onNextClicked'");
		target.mNext = Utils.castView(viewmNext, R.id.mNext, "field 'mNext'", Button.class);
		// The view is kept in nextView so unbind can remove its click listener later.
		nextView = viewmNext;
		viewmNext.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				target.onNextClicked();
			}
		});
		target.mProgress = Utils.findRequiredViewAsType(source, R.id.mProgress, "field 'mProgress'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		WaiterAddFragment target = this.target;
		// A second unbind throws, because target was already cleared by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mWaiterName = null;
		target.mNext = null;
		target.mProgress = null;

		// Removing the listener drops the button's reference to the fragment.
		nextView.setOnClickListener(null);
		nextView = null;
	}
}
