package cz.quatano.trc.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper view for slide buttons which allows to slide a child view to the right.
 * The touched view and the sliding view are found by {@link #touchViewId} and
 * {@link #slideViewId}.
 */
public class SlideLayout extends FrameLayout {

	/**
	 * setupViews does nothing while either id is 0 or there are no children.
	 */
	public int touchViewId;
	public int slideViewId;

	private View touchView;
	private View slideView;
	private OnClickListener clickListener;


	public SlideLayout(Context context) {
		this(context, null);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated children are added after construction, so this call usually returns early and
		// onLayout retries it.
		setupViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SlideLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setupViews();
	}

	/**
	 * Find child views via ids <code>touchViewId</code> and <code>slideViewId</code>
	 * and set up touch interaction.
	 */
	private void setupViews() {
		if (getChildCount() == 0 || touchViewId == 0 || slideViewId == 0)
			return;

		slideView = findViewById(slideViewId);
		touchView = findViewById(touchViewId);
		touchView.setOnTouchListener(new SlideTouchListener());
		updateDrawableState(false, false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (touchView != null)
			updateDrawableState(false, false);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Stored instead of passed to super. It fires only when a slide is released past half,
		// with the slide view as argument.
		clickListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Retried on every layout until the touch view has been found.
		if (touchView == null)
			setupViews();
	}

	/**
	 * Update drawable state of the {@link #touchView} with the current state which consists of
	 * enability, check state and pressed state.
	 *
	 * @param pressed whether is pressed
	 * @param checked whether is checked
	 */
	private void updateDrawableState(boolean pressed, boolean checked) {
		touchView.setEnabled(isEnabled());
		// The background must be a StateListDrawable, or this cast throws. A missing background
		// skips only the state update.
		StateListDrawable drawable = (StateListDrawable) touchView.getBackground();
		if (drawable == null)
			return;
		// A state left out of the array counts as false.
		List<Integer> states = new ArrayList<Integer>();
		if (isEnabled())
			states.add(android.R.attr.state_enabled);
		if (checked)
			states.add(android.R.attr.state_checked);
		if (pressed)
			states.add(android.R.attr.state_pressed);
		int[] stateArr = new int[states.size()];
		for (int i = 0; i < states.size(); i++)
			stateArr[i] = states.get(i);
		drawable.setState(stateArr);
	}

	/**
	 * A touch listener for handling sliding touch interactions.
	 */
	private class SlideTouchListener implements OnTouchListener {

		private GestureDetector gestureDetector;
		private float minDelta;

		private SlideTouchListener() {
			gestureDetector = new GestureDetector(getContext(), new SlideGestureDetector());
			// Without long press, holding before dragging still yields scroll events.
			gestureDetector.setIsLongpressEnabled(false);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A tap is consumed here by onSingleTapUp. A drag release falls through to the
			// ACTION_UP branch.
			if (gestureDetector.onTouchEvent(event))
				return true;

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Released past half: fire the click, move the slider off by twice its width, and
				// show the checked state. Otherwise, or when the gesture is cancelled, it animates
				// back to 0.
				if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && isOpen()) {
					clickListener.onClick(slideView);
					slideView.animate().translationX(slideView.getWidth() * 2);
					updateDrawableState(false, true);
				} else {
					slideView.animate().translationX(0);
					updateDrawableState(false, false);
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// When disabled, the gesture is consumed without feedback. The tap and scroll
				// callbacks also return early.
				if (!isEnabled())
					return true;
				updateDrawableState(true, isOpen());
				// Reset per gesture so the previous drag's leftmost point is not reused.
				minDelta = 0f;
				return true;
			}
			return false;
		}

		/**
		 * Checks whether the slider view is dragged to the right enough to handle as "open".
		 *
		 * @return <code>true</code> if open, <code>false</code> otherwise
		 */
		private boolean isOpen() {
			// Integer division: a 200 px view is open beyond 100 px.
			return slideView.getTranslationX() > slideView.getWidth() / 2;
		}

		/**
		 * A gesture detector for detecting a tap and determining the current scroll extent.
		 */
		private class SlideGestureDetector extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!isEnabled())
					return true;
				updateDrawableState(true, false);

				// A tap nudges the slider right by a seventh of its width and back, 150 ms each
				// way. A 210 px view moves 30 px.
				TranslateAnimation anim = new TranslateAnimation(0, slideView.getWidth() / 7, 0, 0);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(150);
				anim.setRepeatMode(TranslateAnimation.REVERSE);
				anim.setRepeatCount(1);
				slideView.startAnimation(anim);

				updateDrawableState(false, false);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isEnabled())
					return true;

				// minDelta keeps the leftmost raw offset, so x is never negative and counts from
				// there. Dragging to -30 then +50 gives x = 80.
				float delta = e2.getRawX() - e1.getRawX();
				if (delta < minDelta)
					minDelta = delta;
				//noinspection UnnecessaryLocalVariable
				float x = delta - minDelta;

				// Cancels any running tap nudge before the slider follows the finger.
				slideView.clearAnimation();
				slideView.setTranslationX(x);
				updateDrawableState(true, isOpen());
				return true;
			}
		}
	}
}
