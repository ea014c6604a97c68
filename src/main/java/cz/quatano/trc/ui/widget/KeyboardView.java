/*
 * Numeric keypad inflated from its own layout. Its decimal-point key can be hidden through a
 * styled attribute. Clicks on the digit and point keys become onDigit calls, a tap on clear
 * becomes onBackspace, and a long press on clear becomes onClearAll. Without a listener, every
 * click is ignored.
 */
package cz.quatano.trc.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cz.quatano.trc.R;

public class KeyboardView extends FrameLayout {

    /**
     * onDigit receives '.' or '0' to '9'. A short tap on clear calls onBackspace, and a long press
     * calls onClearAll.
     */
    public interface KeyboardListener {
        /**
         * Receives the character of the key pressed, such as '7' or '.'.
         */
        public void onDigit(char digit);

        public void onBackspace();

        public void onClearAll();
    }

    @BindView(R.id.pad_layout)
    PadLayout mPadLayout;

    @BindView(R.id.decimal_point)
    View mDecimalPoint;

    /**
     * Stays true unless the styled attribute says otherwise.
     */
    private boolean showDecimalPoint = true;

    public KeyboardView(Context context) {
        // Every constructor ends in applyAttributes, so the layout is inflated and bound whichever
        // constructor runs.
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation and binding happen in here, before any listener can be set.
        applyAttributes(attrs, defStyleAttr);
    }

    @TargetApi(21)
    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyAttributes(attrs, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        // Inflate and bind come first: mDecimalPoint must be bound before its visibility is set
        // below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_keyboard, this);
        ButterKnife.bind(this);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyleAttr, 0);
        showDecimalPoint = ta.getBoolean(R.styleable.KeyboardView_showDecimalPoint, showDecimalPoint);
        // INVISIBLE keeps the key's slot in the pad, so the other keys do not move when the point
        // is hidden.
        mDecimalPoint.setVisibility(showDecimalPoint ? View.VISIBLE : View.INVISIBLE);
        ta.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the enabled state to the pad layout as well as to this frame.
        super.setEnabled(enabled);

        // Synchronize enabled state
        mPadLayout.setEnabled(enabled);
    }

    private KeyboardListener listener = null;

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.decimal_point, R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9,
            R.id.clear})
    void onButtonClicked(View clicked) {
        // With no listener set, clicks are dropped and no key is reported.
        if (listener == null) {
            return;
        }

        // 0 means no character. All sent characters are non-zero: '0' is 48, so the 0 key still
        // reaches onDigit.
        int digit = 0;

        switch (clicked.getId()) {
            case R.id.decimal_point:
                digit = '.';
                break;
            case R.id.button_0:
                digit = '0';
                break;
            case R.id.button_1:
                digit = '1';
                break;
            case R.id.button_2:
                digit = '2';
                break;
            case R.id.button_3:
                digit = '3';
                break;
            case R.id.button_4:
                digit = '4';
                break;
            case R.id.button_5:
                digit = '5';
                break;
            case R.id.button_6:
                digit = '6';
                break;
            case R.id.button_7:
                digit = '7';
                break;
            case R.id.button_8:
                digit = '8';
                break;
            case R.id.button_9:
                digit = '9';
                break;
        }

        // Call digit event
        if (digit != 0) {
            listener.onDigit((char) digit);
        }

        // Call clear event
        if (clicked.getId() == R.id.clear) {
            this.listener.onBackspace();
        }
    }

    @OnLongClick(R.id.clear)
    boolean onClearAll() {
        // Returning true consumes the long press, so the clear key does not also report a click
        // and a backspace.
        if (listener != null) {
            listener.onClearAll();
            return true;
        }

        // Without a listener the long press is not consumed.
        return false;
    }

}
