/*
 * Binds the keypad's two fields and attaches listeners to twelve keys. Digit and point clicks go
 * to onButtonClicked; the clear key gets both a click and a long-click listener. unbind clears the
 * fields and detaches every listener using the view references kept here.
 */
package cz.quatano.trc.ui.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class KeyboardView_ViewBinding implements Unbinder {
  private KeyboardView target;

  /**
   * Held so unbind can detach the point key's listener; the target also keeps this view in
   * mDecimalPoint.
   */
  private View decimalPointView;

  /**
   * The digit and clear keys have no field on the target, so these references are the only handles
   * unbind has to them.
   */
  private View digit1Button;

  private View digit2Button;

  private View digit3Button;

  private View digit4Button;

  private View digit5Button;

  private View digit6Button;

  private View digit7Button;

  private View digit8Button;

  private View digit9Button;

  private View digit0Button;

  private View clearButton;

  public KeyboardView_ViewBinding(KeyboardView target, View source) {
    this.target = target;

    View view;
    // The decimal point is both a bound field and a click source, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.decimal_point, "field 'mDecimalPoint' and method 'onButtonClicked'");
    target.mDecimalPoint = view;
    decimalPointView = view;
    // Each key gets its own debouncing listener, so fast repeated taps on a key are dropped before
    // reaching onButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    // The pad layout is only a field and gets no listener.
    target.mPadLayout = Utils.findRequiredViewAsType(source, R.id.pad_layout, "field 'mPadLayout'", PadLayout.class);
    // Each digit lookup fails if its id is missing from the keypad layout.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onButtonClicked'");
    digit1Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'onButtonClicked'");
    digit2Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_3, "method 'onButtonClicked'");
    digit3Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_4, "method 'onButtonClicked'");
    digit4Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_5, "method 'onButtonClicked'");
    digit5Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_6, "method 'onButtonClicked'");
    digit6Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_7, "method 'onButtonClicked'");
    digit7Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_8, "method 'onButtonClicked'");
    digit8Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_9, "method 'onButtonClicked'");
    digit9Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_0, "method 'onButtonClicked'");
    digit0Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    // Clear carries two handlers: a tap goes through onButtonClicked to onBackspace, and a long
    // press goes to onClearAll.
    view = Utils.findRequiredView(source, R.id.clear, "method 'onButtonClicked' and method 'onClearAll'");
    clearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
    // The long-click path is not debounced. It returns onClearAll's result, which decides whether
    // the press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onClearAll();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target was set to null on the first.
    KeyboardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only these two fields exist on the target; the key views were never stored there.
    target.mDecimalPoint = null;
    target.mPadLayout = null;

    // Detaching listeners stops the keys from calling into the target after unbinding.
    decimalPointView.setOnClickListener(null);
    decimalPointView = null;
    digit1Button.setOnClickListener(null);
    digit1Button = null;
    digit2Button.setOnClickListener(null);
    digit2Button = null;
    digit3Button.setOnClickListener(null);
    digit3Button = null;
    digit4Button.setOnClickListener(null);
    digit4Button = null;
    digit5Button.setOnClickListener(null);
    digit5Button = null;
    digit6Button.setOnClickListener(null);
    digit6Button = null;
    digit7Button.setOnClickListener(null);
    digit7Button = null;
    digit8Button.setOnClickListener(null);
    digit8Button = null;
    digit9Button.setOnClickListener(null);
    digit9Button = null;
    digit0Button.setOnClickListener(null);
    digit0Button = null;
    clearButton.setOnClickListener(null);
    // Clear had two listeners, so both are removed before the reference is dropped.
    clearButton.setOnLongClickListener(null);
    clearButton = null;
  }
}
