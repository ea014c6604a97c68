/*
 * Shows a horizontal, centered row of dotCount dots in which the first progress dots are enabled.
 * Each dot's background is a state list that shows the enabled drawable while the dot is enabled
 * and the disabled drawable otherwise, fading between them over 300 ms. The constructor reads the
 * attributes, builds the dots, then applies the progress. setProgress reapplies the states to the
 * existing dots.
 */
package cz.quatano.trc.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cz.quatano.trc.R;
import cz.mibebex.ui.UiUtil;

/**
 * A view for indicated page count similar to a page indicator/dots from a ViewPager.
 */
public class PageIndicator extends LinearLayout {

	private int progress;
	private int dotCount;
	private int dotSize;
	private float dotSpacing;
	private int disabledDotRes;
	private int enabledDotRes;

	private boolean initialized;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageIndicator, defStyle, 0);
		// Defaults to the field's initial 0, which means no dots when piTotal is absent.
		dotCount = a.getInt(R.styleable.PageIndicator_piTotal, dotCount);
		progress = a.getInt(R.styleable.PageIndicator_piProgress, progress);
		dotSize = a.getDimensionPixelSize(R.styleable.PageIndicator_piSize, (int) UiUtil.dpToPx(getContext(), 10f));
		disabledDotRes = a.getResourceId(R.styleable.PageIndicator_piDisabledDot, 0);
		enabledDotRes = a.getResourceId(R.styleable.PageIndicator_piEnabledDot, 0);
		// spacing between the dots
		dotSpacing = getResources().getDimension(R.dimen.page_indicator_dot_spacing);
		a.recycle();

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The dots must exist before updateDotStates, which reads child i as dot i.
		addDots();
		updateDotStates();
		initialized = true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Adds dot views.
	 */
	private void addDots() {
		// Clears earlier children so that child indexes match dot indexes.
		removeAllViews();
		for (int i = 0; i < dotCount; i++) {
			View dot = new View(getContext());
			LayoutParams lp = new LayoutParams(dotSize, dotSize);
			// Half the spacing goes on each side, so 8px spacing gives 8px between neighbours and
			// 4px at both ends.
			lp.setMargins((int) (dotSpacing / 2), 0, (int) (dotSpacing / 2), 0);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				//noinspection deprecation
				dot.setBackgroundDrawable(createDotDrawable());
			} else {
				//noinspection AndroidLintNewApi
				dot.setBackground(createDotDrawable());
			}
			addView(dot, lp);
		}
	}

	/**
	 * Creates a drawable for the layout using a state list drawable.
	 */
	private Drawable createDotDrawable() {
		// The first matching state wins, and WILD_CARD matches anything, so the enabled entry must
		// be added before it.
		StateListDrawable drawable = new StateListDrawable();
		//noinspection deprecation
		drawable.addState(new int[] {android.R.attr.state_enabled}, getResources().getDrawable(enabledDotRes));
		//noinspection deprecation
		drawable.addState(StateSet.WILD_CARD, getResources().getDrawable(disabledDotRes));
		drawable.setEnterFadeDuration(300);
		drawable.setExitFadeDuration(300);
		return drawable;
	}

	/**
	 * Sets the current progress on the indicator.
	 *
	 * @param progress the number of dots to enable
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		updateDotStates();
	}

	private void updateDotStates() {
		for (int i = 0; i < dotCount; i++) {
			View dot = getChildAt(i);
			// A progress of 0 or less disables every dot, and a progress at or above dotCount
			// enables them all.
			if (i < progress) {
				dot.setEnabled(true);
			} else {
				dot.setEnabled(false);
			}
		}
	}
}
