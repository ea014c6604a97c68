/*
 * EditText that installs one input filter in every constructor. The filter rebuilds each insertion
 * from only the allowed characters. If nothing was dropped it returns null so the input is kept as
 * typed; otherwise it returns the filtered text with the source's spans copied over.
 */
package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

public class FilteredEditText extends AppCompatEditText {
	/**
	 * Pattern for additionally allowed characters
	 */
	private static final String ALLOWED_PATTERN = "[ a-zA-Z0-9.\\-+/_@]";
	/**
	 * A single stateless instance is shared by every FilteredEditText.
	 */
	private static final InputFilter filter       = new InputFilter() {
		// Custom filter that drops all characters not allowed
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Stays 1 while every character passes. Any rejected character sets it to 0 and
			// switches the result to the rebuilt text.
			int keepOriginal = 1;

			StringBuilder sb = new StringBuilder(end - start);
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);

				// Allow letters, digits, spaces and the characters of the pattern
				if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c)) {
					sb.append(c);
				} else if (String.valueOf(c).matches(ALLOWED_PATTERN)) {
					sb.append(c);
				} else {
					keepOriginal = 0;
				}
			}
			if (keepOriginal == 1) {
				return null;
			} else {
				// Spanned input gets its spans copied onto the filtered text, so styling on the
				// source carries over to what is inserted.
				if (source instanceof Spanned) {
					SpannableString sp = new SpannableString(sb);
					TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
					return sp;
				} else {
					return sb;
				}
			}
		}
	};

	public FilteredEditText(Context context) {
		super(context);
		applyFilters();
	}

	public FilteredEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFilters();
	}

	private void applyFilters() {
		// Replaces the whole filter array with the single shared filter.
		setFilters(new InputFilter[] { filter });
	}
}
