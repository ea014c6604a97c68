/*
 * Butter Knife binding for WaiterEditFragment. The constructor finds the name field, next button,
 * progress bar and delete button in the inflated view and assigns them to the fragment's fields.
 * It wires the two buttons to onNextClicked and onDeleteClicked. unbind clears every field and
 * listener and may be called only once.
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

public class WaiterEditFragment_ViewBinding implements Unbinder {
	private WaiterEditFragment target;

	private View nextView;

	private View deleteView;

	public WaiterEditFragment_ViewBinding(final WaiterEditFragment target,
	                                      View source) {
		this.target = target;


		target.mWaiterName = Utils.findRequiredViewAsType(source, R.id.mWaiterName, "field 'mWaiterName'", EditText.class);
		// findRequiredView fails if the layout lacks this id; the message names the field and the
		// click method.
		View viewmNext = Utils.findRequiredView(source, R.id.mNext, "field 'mNext' and method 'onNextClicked'");
		target.mNext = Utils.castView(viewmNext, R.id.mNext, "field 'mNext'", Button.class);
		nextView = viewmNext;
		// The debouncing listener filters rapid repeat clicks before it calls the fragment.
		viewmNext.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				target.onNextClicked();
			}
		});
		target.mProgress = Utils.findRequiredViewAsType(source, R.id.mProgress, "field 'mProgress'", ProgressBar.class);
		View viewmDeleteWaiter = Utils.findRequiredView(source, R.id.mDeleteWaiter, "field 'mDeleteWaiter' and method 'onDeleteClicked'");
		target.mDeleteWaiter = Utils.castView(viewmDeleteWaiter, R.id.mDeleteWaiter, "field 'mDeleteWaiter'", Button.class);
		// Kept so unbind can detach this listener.
		deleteView = viewmDeleteWaiter;
		viewmDeleteWaiter.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View v) {
				target.onDeleteClicked();
			}
		});
	}

	@Override
	public void unbind() {
		WaiterEditFragment target = this.target;
		// Calling unbind a second time throws, because target was already nulled.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mWaiterName = null;
		target.mNext = null;
		target.mProgress = null;
		target.mDeleteWaiter = null;

		// Clearing the listeners drops each button's reference to the fragment, and nulling the
		// views ends this binding's hold on them.
		nextView.setOnClickListener(null);
		nextView = null;
		deleteView.setOnClickListener(null);
		deleteView = null;
	}
}
