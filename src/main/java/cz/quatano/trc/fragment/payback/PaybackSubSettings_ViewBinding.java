/*
 * Wires a PaybackSubSettings instance to its layout. The constructor resolves each required view
 * by id, casts it to the field's type, and attaches debounced click listeners that call the bank
 * radio, cash radio, send, placeholder, bank layout and tpc layout handlers on the target. The six
 * views that carry listeners are kept in private fields, so unbind can detach their listeners
 * after clearing every view field on the target. Unbind works once; the target is set to null
 * first, so any later call throws.
 */
package cz.quatano.trc.fragment.payback;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.ui.widget.HideKeyboardEditText;

public class PaybackSubSettings_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses its nullness to detect a repeated call.
   */
  private PaybackSubSettings target;

  /**
   * Each of these six views holds a listener set in the constructor and is kept only so unbind can
   * clear it.
   */
  private View rbBankView;

  private View rbTpcView;

  private View sendView;

  private View placeHolderView;

  private View bankLayoutView;

  private View tpcLayoutView;

  public PaybackSubSettings_ViewBinding(final PaybackSubSettings target, View source) {
    this.target = target;

    View view;
    // The text argument names the field and the handler that need this id, and it appears in the
    // error raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.payback_rb_bank, "field 'mRbBank' and method 'onBankRadioClick'");
    // castView checks the found view against RadioButton before assigning it.
    target.mRbBank = Utils.castView(view, R.id.payback_rb_bank, "field 'mRbBank'", RadioButton.class);
    rbBankView = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a fast double
    // tap does not call onBankRadioClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBankRadioClick();
      }
    });
    // The cash radio button id is bound to the mRbTpc field and to onTpcRadioClick.
    view = Utils.findRequiredView(source, R.id.payback_rb_cash, "field 'mRbTpc' and method 'onTpcRadioClick'");
    target.mRbTpc = Utils.castView(view, R.id.payback_rb_cash, "field 'mRbTpc'", RadioButton.class);
    rbTpcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTpcRadioClick();
      }
    });
    // Views without handlers need only a lookup and a cast, done in one findRequiredViewAsType
    // call.
    target.mTpcWrapper = Utils.findRequiredViewAsType(source, R.id.payback_tpc_wrapper, "field 'mTpcWrapper'", LinearLayout.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.payback_spinner, "field 'mSpinner'", Spinner.class);
    target.mSpinnerWrapper = Utils.findRequiredViewAsType(source, R.id.payback_spinner_wrapper, "field 'mSpinnerWrapper'", RelativeLayout.class);
    target.mNoCardWrapper = Utils.findRequiredViewAsType(source, R.id.payback_no_card_wrapper, "field 'mNoCardWrapper'", RelativeLayout.class);
    // The amount field uses the custom HideKeyboardEditText type, so the layout must use that
    // class at this id or the cast fails.
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.payback_tpc_amount, "field 'mAmount'", HideKeyboardEditText.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.payback_scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mCurrentCash = Utils.findRequiredViewAsType(source, R.id.payback_current_cash, "field 'mCurrentCash'", TextView.class);
    target.mCurrentCashInfo = Utils.findRequiredViewAsType(source, R.id.payback_info_cash, "field 'mCurrentCashInfo'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.payback_progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mRadioLayout = Utils.findRequiredViewAsType(source, R.id.payback_radio_group, "field 'mRadioLayout'", LinearLayout.class);
    target.mMainWrapper = Utils.findRequiredViewAsType(source, R.id.payback_main_wrapper, "field 'mMainWrapper'", LinearLayout.class);
    // The payback_next id binds to the mSend field and to the onChangeSettingsClick handler.
    view = Utils.findRequiredView(source, R.id.payback_next, "field 'mSend' and method 'onChangeSettingsClick'");
    target.mSend = Utils.castView(view, R.id.payback_next, "field 'mSend'", Button.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.payback_placeholder, "field 'mPlaceHolder' and method 'onPlaceholderClick'");
    target.mPlaceHolder = Utils.castView(view, R.id.payback_placeholder, "field 'mPlaceHolder'", ImageView.class);
    placeHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaceholderClick();
      }
    });
    target.mTpcSubtitle = Utils.findRequiredViewAsType(source, R.id.payback_tpc_subtitle, "field 'mTpcSubtitle'", TextView.class);
    target.mTpcHintWrapper = Utils.findRequiredViewAsType(source, R.id.payback_wrapper_hint, "field 'mTpcHintWrapper'", LinearLayout.class);
    target.mTpcSubtitleInfo = Utils.findRequiredViewAsType(source, R.id.payback_tpc_subtitle_info, "field 'mTpcSubtitleInfo'", TextView.class);
    target.mAccDescription = Utils.findRequiredViewAsType(source, R.id.payback_current_acc_description, "field 'mAccDescription'", TextView.class);
    // The bank and tpc layouts have click handlers but no field on the target, so only the local
    // reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.payback_bank_layout, "method 'onBankLayoutClick'");
    bankLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBankLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.payback_tpc_layout, "method 'onTpcLayoutClick'");
    tpcLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTpcLayoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    PaybackSubSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so a second unbind fails at once instead of repeating them.
    this.target = null;

    target.mRbBank = null;
    target.mRbTpc = null;
    target.mTpcWrapper = null;
    target.mSpinner = null;
    target.mSpinnerWrapper = null;
    target.mNoCardWrapper = null;
    target.mAmount = null;
    target.mScrollView = null;
    target.mCurrentCash = null;
    target.mCurrentCashInfo = null;
    target.mProgressBar = null;
    target.mRadioLayout = null;
    target.mMainWrapper = null;
    target.mSend = null;
    target.mPlaceHolder = null;
    target.mTpcSubtitle = null;
    target.mTpcHintWrapper = null;
    target.mTpcSubtitleInfo = null;
    target.mAccDescription = null;

    // Listeners are removed so the views no longer call into the target after it is released.
    rbBankView.setOnClickListener(null);
    rbBankView = null;
    rbTpcView.setOnClickListener(null);
    rbTpcView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    placeHolderView.setOnClickListener(null);
    placeHolderView = null;
    bankLayoutView.setOnClickListener(null);
    bankLayoutView = null;
    tpcLayoutView.setOnClickListener(null);
    tpcLayoutView = null;
  }
}
