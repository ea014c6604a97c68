/*
 * Wraps the system InputMethodManager to hide or show the soft keyboard for a view, and converts
 * dp to pixels with the display's metrics. Each call fetches the service from the given context,
 * and nothing is cached.
 */
package cz.mibebex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and unit helpers for views.
 */
public class UiUtil {

    /**
     * Hides the soft keyboard shown for the window that holds the view.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by window token, so any view attached to the window works; flags 0 hide the
        // keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the view, which should hold the focus.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Density-independent pixels to pixels on this display, unrounded.
     */
    public static float dpToPx(Context context, float dp) {
        // Multiplies by the display density: 16 dp at density 2.0 gives 32.0 px, and rounding is
        // left to the caller.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
