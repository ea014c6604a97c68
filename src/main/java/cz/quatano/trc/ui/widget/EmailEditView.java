/*
 * Numbered email field made of a position label, an EditText and a delete button, inflated from
 * its own layout. Text changes show or hide the delete button and recolour the label. The delete
 * button empties the field, and focus changes open or close the soft keyboard after the focus move
 * settles.
 */
package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.quatano.trc.R;
import cz.mibebex.ui.UiUtil;

public class EmailEditView extends FrameLayout
		implements TextWatcher, View.OnFocusChangeListener {

	@BindView(R.id.number)
	TextView mNumber;

	@BindView(R.id.text)
	public EditText mText;

	@BindView(R.id.delete)
	ImageButton mDelete;

	public EmailEditView(Context context) {
		super(context);

		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(true);

		String label;
		int position;
		// No AttributeSet is passed, so attributes written on the tag are not read. The label can
		// come back null, and the position then falls back to 0.
		TypedArray ta = getContext().obtainStyledAttributes(null, R.styleable.EmailEditView, 0, 0);
		label = ta.getString(R.styleable.EmailEditView_eevLabel);
		position = ta.getInt(R.styleable.EmailEditView_eevPosition, 0);
		ta.recycle();

		// Order matters: the layout must be inflated and bound before setPosition and setHintText,
		// because both write to bound views.
		inflate(getContext(), R.layout.view_email_edit, this);
		ButterKnife.bind(this);

		setPosition(position);
		setHintText(label);

		// The field's text is not saved or restored with instance state, so after recreation the
		// caller has to set it again.
		mText.setSaveEnabled(false);
		mText.addTextChangedListener(this);
		mText.setOnFocusChangeListener(this);

	}

	@OnClick(R.id.delete)
	public void onDeleteClicked() {
		// Clearing the text runs afterTextChanged, which hides the delete button and turns the
		// label back to the hint colour.
		setText("");
		requestFocus();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			// Set text color
			mNumber.setTextColor(getResources().getColor(getText().length() > 0 ? R.color.email_number_active : R.color.text_hint));
			mNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText.getTextSize());
		}
	}

	public void setHintText(String text) {
		mText.setHint(text);
	}

	public void setPosition(int position) {
		// Example: position 3 shows as "3.".
		mNumber.setText(String.valueOf(position) + ".");
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}

	public void setError(String text) {
		mText.setError(text);
	}

	public CharSequence getText() {
		return mText.getText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the button's space, so the text does not shift when it
		// appears.
		mDelete.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);

		// Set text color
		mNumber.setTextColor(getResources().getColor(s
				.length() > 0
				? R.color.email_number_active
				: R.color.text_hint));
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Deferred to a later message so the focus move has finished and the parent's focused
		// chain shows where focus went.
		post(new Runnable() {
			@Override
			public void run() {
				// the view may already be detached
				if (getParent() == null) {
					return;
				}
				if (hasFocus) {
					UiUtil.showKeyboard(getContext(), v);
				} else {
					// Walks down from the parent to the deepest focused view. The keyboard is
					// hidden only when that view is not an EditText, so moving to another text
					// field keeps it open.
					View next = ((ViewGroup) getParent()).getFocusedChild();
					while (next != null && next instanceof ViewGroup) {
						next = ((ViewGroup) next).getFocusedChild();
					}
					if (next == null || !(next instanceof EditText)) {
						UiUtil.hideKeyboard(getContext(), v);
					}
				}
			}
		});

	}
}
