package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.trc.R;

/**
 * A view for displaying and entering PINs.
 * Uses the {@link #appendChar(char)} method to add new chars to the view and
 * {@link #setText(CharSequence)} and {@link #getText()} correspondingly.
 */
public class PinView extends ViewGroup {

	private float textSize;
	private int textColor = Color.BLACK;
	private Drawable pinBackground;
	private float pinWidth;
	private float pinHeight;

	/**
	 * Shown in place of each entered character while masking is on.
	 */
	private char maskChar = '\u2022';
	private boolean maskInput = true;
	private int length = 4;

	private boolean initialized;

	public PinView(Context context) {
		super(context);
		readAttributes(null, 0);
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
	}

	public PinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.PinView, defStyle, 0);

		maskInput = typedAttrs.getBoolean(R.styleable.PinView_pvMask, maskInput);
		length = typedAttrs.getInt(R.styleable.PinView_pvLength, length);
		textSize = typedAttrs.getDimensionPixelSize(R.styleable.PinView_pvTextSize, (int) textSize);
		// Without these attributes, the fallback is WRAP_CONTENT: onLayout then gives each pin its
		// whole slot and the height inside the padding.
		pinWidth = typedAttrs.getDimensionPixelSize(R.styleable.PinView_pvPinWidth, LayoutParams.WRAP_CONTENT);
		pinHeight = typedAttrs.getDimensionPixelSize(R.styleable.PinView_pvPinHeight, LayoutParams.WRAP_CONTENT);
		textColor = typedAttrs.getColor(R.styleable.PinView_pvTextColor, textColor);
		if (typedAttrs.hasValue(R.styleable.PinView_pvPinBackground)) {
			pinBackground = typedAttrs.getDrawable(R.styleable.PinView_pvPinBackground);
			// Lets invalidations from the background drawable reach this view.
			pinBackground.setCallback(this);
		}
		typedAttrs.recycle();

		// Exactly length TextViews are created. Every other method addresses children 0 to
		// length-1 by index.
		removeAllViews();
		for (int i = 0; i < length; i++) {
			TextView textView = new TextView(getContext());
			textView.setTextColor(textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setGravity(Gravity.CENTER);
			textView.setBackground(pinBackground == null ? null : pinBackground.getConstantState().newDrawable());
			MarginLayoutParams lp = new MarginLayoutParams((int) pinWidth, (int) pinHeight);
			// The outer pins get no outer margin. Inner gaps are two spacings, 3 dp.
			lp.setMargins(i == 0 ? 0 : (int) getSpacing(), 0, i == length - 1? 0 : (int) getSpacing(), 0);
			textView.setLayoutParams(lp);
			addView(textView);
		}
		initialized = true;
		invalidate();
		requestLayout();
	}

	/**
	 * Sets the pins to display text from the specified char sequence.
	 * The pins are filled with characters from the sequence until its full. Remaining
	 * pins are cleared.
	 *
	 * @param text the text to be displayed in the pins
	 */
	public void setText(CharSequence text) {
		int i = 0;
		// Null counts as empty. Characters past length are dropped, and every filled pin is masked
		// at once.
		if (text == null)
			text = "";
		for (; i < text.length() && i < length; i++)
			setPinText((TextView) getChildAt(i), text.subSequence(i, i + 1), false);
		for (; i < length; i++)
			setPinText((TextView) getChildAt(i), "", false);
	}

	/**
	 * Gets the text the PinView contains.
	 *
	 * @return a string of the text in the pins
	 */
	public String getText() {
		// The tag holds the real character; the text may show only the mask. Reading stops at the
		// first empty pin.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			TextView textView = (TextView) getChildAt(i);
			if (TextUtils.isEmpty((CharSequence) textView.getTag()))
				break;
			text.append(textView.getTag());
		}
		return text.toString();
	}

	/**
	 * Fill next empty pin with char.
	 *
	 * @param c char to be diplayed on the next empty pin
	 */
	public final void appendChar(char c) {
		int i = 0;
		while (i < length) {
			TextView textView = (TextView) getChildAt(i);
			if (TextUtils.isEmpty((CharSequence) textView.getTag()))
				break;
			i++;
		}
		// When every pin is filled, the character is ignored.
		if (i < length)
			setPinText((TextView) getChildAt(i), String.valueOf(c), true);
	}

	/**
	 * Sets the pin text. The text is replaced by a mask character if {@link #maskInput} is true;
	 * a new entry is masked after a short delay.
	 *
	 * @param pin the target pin
	 * @param text text to be display on the pin
	 * @param isNewEntry true for new input, false otherwise
	 */
	private void setPinText(final TextView pin, CharSequence text, boolean isNewEntry) {
		// The tag must be set first because the delayed runnable reads it. A pin cleared within
		// the 200 ms stays empty instead of getting a mask.
		pin.setTag(text);
		// A new entry shows its real character briefly. Existing text is masked immediately.
		pin.setText(maskInput && !isNewEntry && !TextUtils.isEmpty(text)? maskChar + "" : text);
		if (maskInput && isNewEntry && !TextUtils.isEmpty(text)) {
			pin.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty((CharSequence) pin.getTag()))
						pin.setText(maskChar + "");
				}
			}, 200);
		}
	}

	/**
	 * Gets spacing between the pins.
	 *
	 * @return a dimension value between the pins
	 */
	private float getSpacing() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Layout is skipped until readAttributes has created the pins.
		if (!initialized)
			return;
		boolean rtl = false;
		if (Build.VERSION.SDK_INT >= 17)
			rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int availableWidth = Math.round((right - left - paddingLeft - paddingRight));
		// Each pin gets an equal slot. For example, 200 px over 4 pins gives 50 px.
		int slotWidth = availableWidth / length;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

			int t = paddingTop + lp.topMargin;
			int b = (int) (t - lp.topMargin - lp.bottomMargin + (pinHeight < 0 ? bottom - top - paddingTop - paddingBottom : pinHeight));
			// In RTL the slot order is mirrored, so pin 0 sits rightmost.
			int l = paddingLeft + lp.leftMargin + (rtl ? (length - 1 - i) : i) * slotWidth;
			int r = l + slotWidth - lp.leftMargin - lp.rightMargin;
			// A slot wider than pinWidth centers the pin in it. A 50 px slot with a 40 px pin
			// leaves 5 px each side.
			if (pinWidth >= 0 && r - l > pinWidth) {
				float center = (l + r) / 2;
				l = (int) (center - pinWidth / 2);
				r = (int) (center + pinWidth / 2);
			}

			int width = r - l;
			int height = b - t;
			if (width != child.getMeasuredWidth() || height != child.getMeasuredHeight())
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(l, t, r, b);
		}
	}
}
