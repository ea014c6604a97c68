/*
 * LinearLayout that can be checked like a list row. After inflation it collects its direct
 * Checkable children. setChecked copies the state onto them and refreshes the drawable state, and
 * onCreateDrawableState adds state_checked so background selectors react.
 */
package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private static final int[] checkedState = { android.R.attr.state_checked };
	private boolean            checked;
	private Set<Checkable>     checkables = new HashSet<>();

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only direct children present at inflation are collected. Children added later, or nested
		// deeper, are not updated by setChecked.
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			if (child instanceof Checkable) {
				this.checkables.add((Checkable) child);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void setChecked(boolean isChecked) {
		// Setting the current value again does nothing, so the children are not re-set and the
		// drawable state is not refreshed.
		if (isChecked == this.checked) {
			return;
		}
		this.checked = isChecked;
		for (Checkable c : this.checkables) {
			c.setChecked(isChecked);
		}
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		setChecked(!this.checked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that mergeDrawableStates has room for the single checked
		// state appended below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, checkedState);
		}
		return drawableState;
	}
}
