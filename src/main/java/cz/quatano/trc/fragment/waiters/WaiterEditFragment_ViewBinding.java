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
 * Binds the name, next, progress and delete views of WaiterEditFragment, and routes mNext to
 * onNextClicked and mDeleteWaiter to onDeleteClicked.
 */
public class WaiterEditFragment_ViewBinding implements Unbinder {
	private WaiterEditFragment target;

	private View nextView;

	private View deleteView;

	public WaiterEditFragment_ViewBinding(final WaiterEditFragment target,
	                                      View source) {
		this.target = target;


		target.mWaiterName = Utils.b(source, R.id.mWaiterName, "field 'mWaiterName'", EditText.class);
		View viewmNext = Utils.a(source, R.id.mNext, "field 'mNext' and method 'onNextClicked'");
		target.mNext = Utils.c(viewmNext, R.id.mNext, "field 'mNext'", Button.class);
		nextView = viewmNext;
		// Debounced clicks keep one tap from starting two edit requests.
		viewmNext.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void a(View v) {
				target.onNextClicked();
			}
		});
		target.mProgress = Utils.b(source, R.id.mProgress, "field 'mProgress'", ProgressBar.class);
		View viewmDeleteWaiter = Utils.a(source, R.id.mDeleteWaiter, "field 'mDeleteWaiter' and method 'onDeleteClicked'");
		target.mDeleteWaiter = Utils.c(viewmDeleteWaiter, R.id.mDeleteWaiter, "field 'mDeleteWaiter'", Button.class);
		deleteView = viewmDeleteWaiter;
		// Debounced as well, so a double tap cannot open two confirmation dialogs.
		viewmDeleteWaiter.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void a(View v) {
				target.onDeleteClicked();
			}
		});
	}
}
