/*
 * Lets an admin choose how reimbursement is paid out: to a bank account ("ACC") or to an activated
 * card ("TPC") with an amount limit. It then submits that choice to the server. Loading runs as
 * background API tasks whose results arrive through the Otto-subscribed onResult. The card list
 * comes first, and only then are the settings fetched, switching to the pending settings when the
 * server reports any, before applySettings fills the form. The fragment's arguments Bundle holds
 * the shared state: "data" the server settings, "amount" the entered limit, "card" the chosen card
 * and "state_data" the current state. Every onResult ends in refreshView, which redraws the amount
 * and reveals the form once none of the load tasks is running.
 */
package cz.quatano.trc.fragment.payback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.HelpPaybackActivity;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.adapter.CardSpinnerArrayAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Card;
import cz.quatano.trc.api.model.ListCards;
import cz.quatano.trc.api.model.RbSettings;
import cz.quatano.trc.api.model.RbState;
import cz.quatano.trc.dialog.AddCardDialog;
import cz.quatano.trc.dialog.NoCardsDialog;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.quatano.trc.ui.widget.HideKeyboardEditText;
import cz.quatano.trc.utils.Utils;
import cz.mibebex.ui.UiUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import rx.Observable;
import rx.functions.Func1;

/**
 * Also the target of its own dialogs; the request codes 0, 4 and 123762634 set on them are
 * dispatched in onPositive.
 */
public class PaybackSubSettings extends BaseAdminFragment implements AddCardDialog.DialogResultListener,
        NoCardsDialog.DialogResultListener, SimpleAlertDialogFragment.DialogResultListener {

    @BindView(R.id.payback_radio_group)
    LinearLayout mRadioLayout;

    @BindView(R.id.payback_spinner)
    Spinner mSpinner;

    @BindView(R.id.payback_rb_bank)
    RadioButton mRbBank;

    @BindView(R.id.payback_rb_cash)
    RadioButton mRbTpc;

    @BindView(R.id.payback_scroll_view)
    ScrollView mScrollView;

    @BindView(R.id.payback_current_acc_description)
    TextView mAccDescription;

    @BindView(R.id.payback_tpc_wrapper)
    LinearLayout mTpcWrapper;

    @BindView(R.id.payback_current_cash)
    TextView mCurrentCash;

    @BindView(R.id.payback_info_cash)
    TextView mCurrentCashInfo;

    @BindView(R.id.payback_tpc_subtitle)
    TextView mTpcSubtitle;

    @BindView(R.id.payback_tpc_subtitle_info)
    TextView mTpcSubtitleInfo;

    @BindView(R.id.payback_progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.payback_main_wrapper)
    LinearLayout mMainWrapper;

    @BindView(R.id.payback_next)
    Button mSend;

    @BindView(R.id.payback_spinner_wrapper)
    RelativeLayout mSpinnerWrapper;

    @BindView(R.id.payback_no_card_wrapper)
    RelativeLayout mNoCardWrapper;

    @BindView(R.id.payback_placeholder)
    ImageView mPlaceHolder;

    @BindView(R.id.payback_wrapper_hint)
    LinearLayout mTpcHintWrapper;

    @BindView(R.id.payback_tpc_amount)
    HideKeyboardEditText mAmount;


    /**
     * Every formatted amount ends with this; onViewCreated sets it to two spaces plus the currency
     * string, and the watcher and touch listener subtract its length to find where the number
     * ends.
     */
    String currencySuffix;
    /**
     * Captured in onCreate and used to build the card spinner adapter in onResult.
     */
    Context context;
    /**
     * Set once a PutSettingsTask result carries data; onCancelled then leaves without asking about
     * unsaved changes.
     */
    boolean settingsSaved = false;
    boolean cardSelected = false;
    boolean returningFromHelp = false;
    /**
     * Last text written by the watcher or refreshView; onTextChanged ignores a change that leaves
     * the text equal to this, and the over-limit branch restores it.
     */
    private String previousAmountText = "";

    /**
     * Static, so the bounds written by applySettings carry over to later instances of this
     * fragment in the same process; the watcher rejects any value at or above maxAmount, and
     * minAmount is the starting amount and the touch-error threshold.
     */
    private static long maxAmount = 1000000;
    private static long minAmount = 10000;

    private MenuItem helpMenuItem;

    /**
     * Reformats the amount as the user types: keeps only digits and dots, parses the number and
     * checks it against the bounds. It then writes the number back formatted with the suffix and
     * moves the cursor so it stays by the digit the user edited.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            //Stub

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!s.toString().equals(previousAmountText)) {
                // Detached while the text is rewritten below, since setText would otherwise
                // re-enter this method; both exit paths reattach it.
                mAmount.removeTextChangedListener(amountWatcher);

                // Cursor position in the text as the user left it, before formatting changes its
                // length.
                int userSelection = mAmount.getSelectionStart();
                String currentText = s.toString();
                // Removes grouping characters and the currency suffix so only the number is
                // parsed; an emptied field leaves currentValue at -1.
                currentText = currentText.replaceAll("[^\\d.]", "");

                int currentTextLength = currentText.length();

                long currentValue = -1;

                if (currentText.length() > 0) {
                    currentValue = Long.parseLong(currentText);
                }

                // At or over the upper bound the keystroke is undone: the previous formatted text
                // comes back, the cursor steps back one place and the stored amount is left alone.
                if (currentValue >= maxAmount) {
                    mAmount.removeTextChangedListener(amountWatcher);
                    mAmount.setText(previousAmountText);
                    mAmount.addTextChangedListener(this);
                    mAmount.setSelection(userSelection - 1);
                    return;
                }

                RbSettings settings = getArguments().getParcelable("data");

                // Example: with a server minimum of 100, editing down to 50 shows the error and
                // disables Send, while "amount" keeps its last accepted value because saveAmount
                // runs only in the else branch. An emptied field gives -1 and also lands here when
                // settings exist.
                if (null != settings && currentValue < settings.getRange().getMin()) {
                    mAmount.setError(getString(R.string.col_payback_min_amount, settings.getRange().getMin()));
                    mSend.setEnabled(false);
                } else {
                    saveAmount(currentValue);
                    mSend.setEnabled(isSendEnabled());
                }

                DecimalFormat decimalFormat = Utils.createCanadianFormat();
                String formattedNumber = "";

                // -1 means the field was emptied, so only the suffix is written back.
                if (currentValue != -1) {
                    formattedNumber = decimalFormat.format(currentValue);
                }

                String formattedText = formattedNumber + currencySuffix;

                mAmount.setText(formattedText);

                // When the text grew and the cursor was at or past the end of the number, the
                // cursor goes right to the end of the number, before the suffix.
                if (previousAmountText.length() < formattedText.length() && userSelection >= formattedNumber.length()) {
                    mAmount.setSelection(formattedNumber.length());
                } else {
                    // Otherwise the cursor shifts by the change in formatting characters since the
                    // previous pass. Example: if the last pass gave 4 digits as 4 characters
                    // (cursorLengthDelta 0) and 5 digits now format as 6, the cursor moves right
                    // by 1; a negative position is clamped to 0.
                    int selectionDelta =
                            (formattedNumber.length() - currentTextLength) - cursorLengthDelta;
                    if ((userSelection + selectionDelta) < 0) {
                        mAmount.setSelection(0);
                    } else {
                        mAmount.setSelection(userSelection + selectionDelta);
                    }
                    // Remembered so the next pass applies only the change in formatting
                    // characters, not their total.
                    cursorLengthDelta = formattedNumber.length() - currentTextLength;
                }

                previousAmountText = formattedText;

                mAmount.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            //Stub

        }
    };

    /**
     * How many characters formatting added to the digits on the watcher's last else-branch pass; 0
     * before any edit.
     */
    int cursorLengthDelta = 0;
    /**
     * Set when Send is pressed; from then on failures of the settings and state loads no longer
     * show errors, so only the PutSettingsTask result reports problems.
     */
    private boolean settingsSubmitted = false;
    /**
     * Set while the card list is filtered in onResult, and only ever changed from false to true;
     * they choose which dialog and hint text appear when no card is activated.
     */
    private boolean hasInactiveCard = false;
    private boolean hasOrderedCard = false;
    // true when none of the loaded cards is activated
    private boolean noActivatedCard = false;

    /**
     * Requests an options menu so onCreateOptionsMenu adds the help item, and keeps the Context
     * for the adapter built later.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_payback_sub_settings);
        setHasOptionsMenu(true);
        context = getContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payback_sub_settings, container, false);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_m1_help, menu);
        // helpMenuItem is only assigned here, and the click handlers and onResume() dereference it.
        helpMenuItem = menu.findItem(R.id.action_help);
        // Help starts visible only while the card option is checked; the radio handlers and
        // onResume keep it in step afterwards.
        helpMenuItem.setVisible(mRbTpc.isChecked());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_help) {
            // Help scrolls the form to the top and marks the host activity inactive, which
            // onResume reverses. The "cards" extra is true when the no-card placeholder is not on
            // screen.
            mScrollView.scrollTo(0, 0);
            ((BaseFragmentActivity) getActivity()).setActive(false);
            Intent intent = new Intent(getContext(), HelpPaybackActivity.class);
            intent.putExtra("cards", !mNoCardWrapper.isShown());
            // onResume() sees this flag and skips one card reload, then clears it.
            returningFromHelp = true;
            mAmount.clearFocus();
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fields must be bound before loadInitialData and the listeners below touch them.
        ButterKnife.bind(this, view);

        // Starts the state and card loads; their results reach onResult, which continues the
        // chain.
        loadInitialData();

        // Until the card list arrives the no-card placeholder is shown and the form hidden;
        // onResult and refreshView reveal the real content.
        mSpinnerWrapper.setVisibility(View.GONE);
        mNoCardWrapper.setVisibility(View.VISIBLE);

        mMainWrapper.setVisibility(View.GONE);

        // Default amount until server settings supply the saved limit.
        getArguments().putLong("amount", minAmount);

        // Caps the field at 19 characters counted on the formatted text, separators and suffix
        // included.
        InputFilter[] inputFilterArray = new InputFilter[] { new InputFilter.LengthFilter(19) };
        currencySuffix = "  " + getString(R.string.col_payback_crowns);

        mAmount.setFilters(inputFilterArray);

        // Each touch shows the cursor and, if the stored amount is below minAmount, sets the error
        // again; returning false lets the EditText handle the touch as usual.
        mAmount.setOnTouchListener(new View.OnTouchListener() {

            @Override public boolean onTouch(View v, MotionEvent event) {
                mAmount.setCursorVisible(true);
                if(getAmount()<minAmount){
                    mAmount.setError(getString(R.string.col_payback_min_amount, minAmount));
                }
                Handler textHandler = new Handler();
                // Checked 200 ms later, after the touch has been handled. A cursor inside the
                // suffix is moved to one character past the end of the number. Example: text
                // length 9 with a 5-character suffix, cursor at 8 → moved to 5.
                textHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mAmount.getSelectionStart()>
                                mAmount.getText().toString().length()-  currencySuffix.length()){
                            mAmount.setSelection(mAmount.getText().toString().length()-currencySuffix.length()+1);
                        }
                    }
                }, 200);

                return false;
            }
        });

        mAmount.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Done drops focus without losing focusability: switching focusable off clears focus, and
        // it is switched back on at once. The cursor is hidden and the keyboard closed; returning
        // true consumes the action.
        mAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mAmount.setCursorVisible(false);
                mAmount.setFocusableInTouchMode(false);
                mAmount.setFocusable(false);
                mAmount.setFocusableInTouchMode(true);
                mAmount.setFocusable(true);

                UiUtil.hideKeyboard(getContext(), mAmount);

                return true;
            }
        });

        mAmount.addTextChangedListener(amountWatcher);

        // First draw with the default amount; the form stays hidden until a refreshView finds no
        // load task running.
        refreshView();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

            // Once a hardware keyboard is hidden, the amount field gives up focus.
            mAmount.clearFocus();

        }
    }

    /**
     * Only state and cards start here; the settings fetch is started from onResult after a card
     * load, so applySettings finds a filled spinner. Also rerun from the inactive-card dialog's
     * positive button.
     */
    private static void loadInitialData() {
        new ReimbursementStateTask().start();
        new GetCardsTask().start();
    }


    /**
     * Compares the form with the server settings in "data", in this order. Without settings it
     * returns false; server ACC with bank chosen returns false; server ACC with the card option
     * and a valid new card returns true. With the no-card placeholder shown it returns false.
     * Otherwise it returns true if the server type is not TPC, the amount differs from the limit,
     * bank is chosen, or the card differs. Example: server TPC with limit 5000 on the selected
     * card and amount 5000 → false; typing 6000 → true.
     */
    private boolean isSendEnabled() {

        RbSettings settings = getArguments().getParcelable("data");

        if (null == settings) {

            return false;

        } else if (settings.getType().equals("ACC") && mRbBank.isChecked()) {

            return false;

        } else if (settings.getType().equals("ACC") && mRbTpc.isChecked() && isCardSelectionValid(settings)) {

            return true;

        } else if (mNoCardWrapper.isShown()) {

            return false;

        } else if (!settings.getType().equals("TPC") || settings.getLimit() != getAmount() || !mRbTpc.isChecked() || isCardSelectionValid(settings)) {

            return true;

        }

        return false;

    }


    /**
     * "Valid" means a card is chosen and it differs from the one in the server settings. With the
     * card option checked it is false when the spinner has no adapter or no items, or when the
     * selected card matches the settings' serial or temporary serial. With bank checked, any
     * non-null settings give true.
     */
    private boolean isCardSelectionValid(RbSettings settings) {

        if (null == settings) {

            return false;

        } else if (mRbTpc.isChecked() && mSpinner.getAdapter() == null) {

            return false;

        } else if (mRbTpc.isChecked() && mSpinner.getAdapter().getCount() == 0) {

            return false;

        } else if (mRbTpc.isChecked() && settings.getSerial() != null && settings.getSerial().equals(
                ((Card) mSpinner.getSelectedItem()).getSerial())) {

            return false;

        } else if (mRbTpc.isChecked() && settings.getTemporarySerial() != null &&
                settings.getTemporarySerial().equals(((Card) mSpinner.getSelectedItem()).getTemporarySerial())) {

            return false;

        }

        return true;

    }


    /**
     * After a successful save the fragment pops at once. Otherwise an enabled Send counts as
     * unsaved changes, so a confirm dialog with request code 0 appears and onPositive pops the
     * back stack on confirmation.
     */
    public final void onCancelled() {
        if (settingsSaved) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            if (mSend.isEnabled()) {

                SimpleAlertDialogFragment fragment =
                        new SimpleAlertDialogFragment()
                                .setMessage(getString(R.string.col_payback_changes))
                                .setPositiveRes(R.string.col_continue)
                                .setNegativeRes(R.string.col_cancel);

                fragment.setTargetWithRequestCode(this, 0).show(getFragmentManager());

            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }
    }


    @OnClick(R.id.payback_rb_bank)
    void onBankRadioClick() {
        onBankLayoutClick();
    }

    @OnClick(R.id.payback_rb_cash)
    void onTpcRadioClick() {
        // With no activated card the radio click is undone at once; onTpcLayoutClick then shows a
        // dialog instead of switching.
        if (noActivatedCard) {
            mRbTpc.setChecked(false);
        }
        onTpcLayoutClick();
    }

    @OnClick(R.id.payback_bank_layout)
    void onBankLayoutClick() {
        // Switches to bank payout: hides the card section and the help item and rechecks Send.
        mRbTpc.setChecked(false);
        mRbBank.setChecked(true);

        UiUtil.hideKeyboard(getContext(), mAmount);

        mTpcWrapper.setVisibility(RelativeLayout.GONE);
        helpMenuItem.setVisible(false);
        mSend.setEnabled(isSendEnabled());
    }

    @OnClick(R.id.payback_tpc_layout)
    void onTpcLayoutClick() {
        // With no activated card and an inactive one (checked first), its dialog's positive button
        // (code 4) reloads data. With an ordered card instead, code 123762634 leads to the
        // add-card dialog. With no card at all, the no-cards dialog opens. Otherwise the card
        // section is shown. onResume and applySettings also call this, so the dialogs can appear
        // without a click.
        if (noActivatedCard && (hasInactiveCard || hasOrderedCard)) {
            if (hasInactiveCard) {
                SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment()
                        .setMessageRes(R.string.col_payback_tpc_manage_reimbursement_inactive)
                        .setNegativeRes(R.string.col_ok)
                        .setPositiveRes(R.string.col_payback_activate)
                        .setTargetWithRequestCode(this, 4)
                        .setTitleRes(R.string.col_payback_tpc_title);

                fragment.show(getFragmentManager());
            } else {
                SimpleAlertDialogFragment fragment =
                        new SimpleAlertDialogFragment().setMessageRes(R.string.col_payback_tpc_manage_reimbursement_ordered)
                                .setPositiveRes(R.string.col_add_card)
                                .setNegativeRes(R.string.col_ok)
                                .setTargetWithRequestCode(this, 123762634)
                                .setTitleRes(R.string.col_payback_tpc_title);

                fragment.show(getFragmentManager());
            }
        } else if (noActivatedCard) {
            onPlaceholderClick();
        } else {
            mRbTpc.setChecked(true);
            mRbBank.setChecked(false);

            UiUtil.hideKeyboard(getContext(), mAmount);

            mTpcWrapper.setVisibility(RelativeLayout.VISIBLE);
            helpMenuItem.setVisible(true);
            mSend.setEnabled(isSendEnabled());
        }
        // Runs on every path so the hint texts follow the new choice.
        refreshView();
    }


    @OnClick(R.id.payback_placeholder)
    void onPlaceholderClick() {
        new NoCardsDialog().setNegativeRes(R.string.col_cancel).setTargetWithRequestCode(this, 0).show(getFragmentManager());
    }


    @OnClick(R.id.payback_next)
    void onChangeSettingsClick() {
        // For card payout the settings carry type TPC, the entered amount and the card from "card"
        // (falling back to the spinner), sending its serial when present and otherwise its
        // temporary serial. For bank payout they carry ACC with the server minimum as limit, or
        // minAmount without settings.
        RbSettings rbSettings = new RbSettings();

        if (mRbTpc.isChecked()) {
            rbSettings.setType("TPC");
            rbSettings.setLimit(getAmount());

            Card card = getArguments().getParcelable("card");
            if (card == null) card = (Card) mSpinner.getSelectedItem();
            if (card.getSerial() != null) {
                rbSettings.setSerial(card.getSerial());
            } else {
                rbSettings.setTemporarySerial(card.getTemporarySerial());
            }
        } else {
            rbSettings.setType("ACC");
            RbSettings settings = getArguments().getParcelable("data");
            rbSettings.setLimit(null == settings ? minAmount : settings.getRange().getMin());
        }

        // Send is disabled right away; refreshView re-evaluates it after the result.
        mSend.setEnabled(false);
        UiUtil.hideKeyboard(getActivity(), mAmount);
        settingsSubmitted = true;
        new PutSettingsTask(rbSettings).start();

    }

    private long getAmount() {
        // Bundle.getLong returns 0 when "amount" is absent; onViewCreated stores minAmount before
        // any read.
        return getArguments().getLong("amount");
    }

    private void refreshView() {
        DecimalFormat df = Utils.createCanadianFormat();
        System.out.println();
        // The amount is rewritten with the watcher detached so it is not reformatted.
        // previousAmountText is synced so the watcher ignores this same text later.
        mAmount.removeTextChangedListener(amountWatcher);
        mAmount.setText(getString(R.string.col_payback_total_amount, df.format(getAmount())));
        previousAmountText = mAmount.getText().toString();
        mAmount.addTextChangedListener(amountWatcher);

        // The form is revealed only when none of the four load tasks is running; the delayed
        // runnable then shows it after 1 s and re-evaluates Send.
        boolean isTaskRunning = BaseApiTask.isTaskRunning(
                new BaseApiTask.ApiTaskKey(RBSettingsTask.class, getRequestCode()))
                || BaseApiTask.isTaskRunning(
                new BaseApiTask.ApiTaskKey(RBSettingsPendingTask.class, getRequestCode()))
                || BaseApiTask.isTaskRunning(
                new BaseApiTask.ApiTaskKey(ReimbursementStateTask.class, getRequestCode()))
                || BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(GetCardsTask.class, getRequestCode()));

        if (!isTaskRunning) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mMainWrapper.setVisibility(View.VISIBLE);
                    mRadioLayout.setVisibility(View.VISIBLE);
                    mSend.setEnabled(isSendEnabled());
                }
            }, 1000);
        }

        // With no activated card the hint gives the reason, inactive taking precedence over
        // ordered, then none at all; with activated cards but bank chosen the not-available text
        // is used.
        if (noActivatedCard) {
            if (hasInactiveCard) {
                mTpcSubtitleInfo.setText(R.string.col_payback_add_card_info_inactive);
            } else if (hasOrderedCard) {
                mTpcSubtitleInfo.setText(R.string.col_payback_add_card_info_ordered);
            } else {
                mTpcSubtitleInfo.setText(R.string.col_payback_add_card_info);
            }
        } else if (!mRbTpc.isChecked()) {
            mTpcSubtitleInfo.setText(R.string.col_payback_add_card_info_not_available);
        }

        // Hidden only when an activated card exists and the card option is checked.
        mTpcHintWrapper.setVisibility(!noActivatedCard && mRbTpc.isChecked() ? View.GONE : View.VISIBLE);

        mAccDescription.setText(getString(R.string.col_payback_bank_hint));
    }

    private void saveAmount(Long value) {
        // Also called by applySettings with the server limit.
        getArguments().putLong("amount", value);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Keeps the soft keyboard hidden on return and marks the activity active again. It
        // re-applies the card option if checked, and reloads cards unless coming back from help.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ((BaseFragmentActivity) getActivity()).setActive(true);

        if (mRbTpc.isChecked()) {
            onTpcLayoutClick();
            helpMenuItem.setVisible(true);
        }

        if (!returningFromHelp) {
            new GetCardsTask().start();
        } else {
            returningFromHelp = false;
        }

    }


    @Subscribe
    public void onResult(BaseApiTask.ApiTaskKey key) {
        Bundle b;

        if (key.equals(RBSettingsTask.class, 0)) {
            b = BaseApiTask.retrieveResult(key);
            if (null != b && b.containsKey("data")) {
                RbSettings settings = b.getParcelable("data");
                getArguments().putParcelable("data", settings);
                // Pending settings win: they are fetched with RBSettingsPendingTask and applied
                // instead, while "data" holds the current ones until that result replaces them.
                if (null != settings && settings.isPendingSettingsExist()) {
                    new RBSettingsPendingTask().start();
                } else {
                    applySettings(settings);
                }
            } else {
                // Errors are suppressed after Send, when this task runs again as a refresh.
                if (!settingsSubmitted) {
                    handleErrorBundle(b);
                }
            }
        }

        if (key.equals(RBSettingsPendingTask.class, 0)) {
            b = BaseApiTask.retrieveResult(key);
            if (null != b && b.containsKey("data")) {
                RbSettings settings = b.getParcelable("data");
                getArguments().putParcelable("data", settings);
                applySettings(settings);
            } else {
                if (!settingsSubmitted) {
                    handleErrorBundle(b);
                }
            }
        }

        if (key.equals(GetCardsTask.class, 0)) {
            b = BaseApiTask.retrieveResult(key);
            if (null != b && b.containsKey("data")) {

                ListCards listCards = b.getParcelable("data");
                if (listCards != null && listCards.getCards() != null) {

                    Observable<Card> cards = Observable.from(listCards.getCards());
                    // Keeps only activated cards for the spinner and raises the inactive and
                    // ordered flags as a side effect. isEmpty and toList each subscribe and rerun
                    // the filter; the toList pass visits every card, so the flags cover the whole
                    // list.
                    Observable<Card> activated = cards.filter(new Func1<Card, Boolean>() {
                        @Override
                        public Boolean call(Card card) {
                            if (hasInactiveCard == false && card.getCardStatus().equals("inactive")) {
                                hasInactiveCard = true;
                            }
                            if (hasOrderedCard == false && card.getCardStatus().equals("ordered")) {
                                hasOrderedCard = true;
                            }

                            return card.getCardStatus().equals("activated");
                        }
                    });

                    // toBlocking returns immediately because Observable.from emits the list
                    // synchronously on this thread.
                    noActivatedCard = activated.isEmpty().toBlocking().single();

                    CardSpinnerArrayAdapter adapter = new CardSpinnerArrayAdapter(context,
                            activated.toList().toBlocking().single());
                    adapter.setDropDownViewResource(R.layout.spinner_item);
                    mSpinner.setAdapter(adapter);

                    // The placeholder gives way to the spinner when the server returned any card,
                    // whatever its status.
                    if (listCards.getCards().size() > 0) {
                        // The card sent is the spinner's (an activated one), not the list's first.
                        getArguments().putParcelable("card", (Card) mSpinner.getSelectedItem());
                        mSpinnerWrapper.setVisibility(View.VISIBLE);
                        mNoCardWrapper.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();

                    mSpinner.setOnTouchListener(spinnerTouchListener);
                    mSpinner.setOnItemSelectedListener(cardSelectedListener);
                }

                // Settings are fetched only after a successful card load, so when the list was
                // present applySettings searches a filled spinner.
                new RBSettingsTask().start();
            }
        }

        if (key.equals(ReimbursementStateTask.class, 0)) {
            b = BaseApiTask.retrieveResult(key);
            if (null != b && b.containsKey("data")) {
                RbState rbState = b.getParcelable("data");
                getArguments().putParcelable("state_data", rbState);
                // Shows the amount paid out so far and a status line picked by payout type and
                // whether the limit is reached; dates use dd.MM.yyyy in the device locale.
                DecimalFormat format = Utils.createCanadianFormat();
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", getResources().getConfiguration().locale);
                mCurrentCash.setText(getString(R.string.col_payback_total_amount, format.format(rbState.getActualTransactionAmount())));

                long weeklyLimit = rbState.getLimit();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(rbState.getServerTime());
                // On a server-side Sunday the card limit counts as 1, so any card payout of 1 or
                // more that day shows the threshold-reached text. Example: 300 paid on Sunday ≥ 1
                // → reached, with the next date. The bank branch still compares with the real
                // limit.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    weeklyLimit = 1L;
                }

                if (rbState.getType().equals("ACC") && rbState.getActualTransactionAmount() >= rbState.getLimit()) {
                    mCurrentCashInfo.setText(getString(R.string.col_payback_info_title_acc_threshold_reached,
                            sdf.format(rbState.getNextDate())));
                } else if (rbState.getType().equals("ACC")) {
                    mCurrentCashInfo.setText(R.string.col_payback_info_title_acc);
                } else if (rbState.getType().equals("TPC") && rbState.getActualTransactionAmount() >= weeklyLimit) {
                    mCurrentCashInfo.setText(getString(R.string.col_payback_info_title_tpc_threshold_reached, rbState.getSerial(),
                            sdf.format(rbState.getNextDate())));
                } else if (rbState.getType().equals("TPC")) {
                    mCurrentCashInfo.setText(R.string.col_payback_info_title_tpc);
                }
            } else {
                if (!settingsSubmitted) {
                    handleErrorBundle(b);
                }
            }
        }

        if (key.equals(PutSettingsTask.class, 0)) {
            b = BaseApiTask.retrieveResult(key);
            if (null != b && b.containsKey("data")) {
                // A save shows success or the error, and either way state and settings are
                // reloaded so the form shows what the server now holds.
                settingsSaved = true;

                new SimpleAlertDialogFragment().setMessageRes(R.string.col_changes_were_successfully_saved)
                        .setPositiveRes(R.string.col_ok)
                        .show(getFragmentManager());
            } else {
                handleErrorBundle(b);
            }

            new ReimbursementStateTask().start(); // update current status
            new RBSettingsTask().start();
        }

        refreshView();
    }

    private View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Closes the keyboard when the finger lifts; returning false lets the spinner open its
            // list as usual.
            if (event.getAction()==MotionEvent.ACTION_UP) {
                UiUtil.hideKeyboard(getContext(), mAmount);
            }
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener cardSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen card in "card", which Send uses ahead of the spinner, and rechecks
            // Send.
            Card card = ((CardSpinnerArrayAdapter) mSpinner.getAdapter()).getCard(position);
            if (card != null) {
                getArguments().putParcelable("card", card);
            }

            cardSelected = true;

            mSend.setEnabled(isSendEnabled());
            UiUtil.hideKeyboard(getContext(), mAmount);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to the first card when the selection is cleared.
            getArguments().putParcelable("card", ((CardSpinnerArrayAdapter) mSpinner.getAdapter()).getCard(0));
            UiUtil.hideKeyboard(getContext(), mAmount);
        }
    };


    private void applySettings(RbSettings settings) {
        // Publishes supported card types to App and takes the server minimum. For card payout it
        // also takes the maximum and saved limit, selects the saved card by serial or temporary
        // serial and switches the form to the card option. Bank settings change only the minimum
        // and card types.
        App.getInstance().cardTypes = settings.getSupportedCardTypes();
        minAmount = settings.getRange().getMin();
        if (settings.getType().equals("TPC")) {
            maxAmount = settings.getRange().getMax();
            minAmount = settings.getRange().getMin();
            saveAmount(settings.getLimit());

            if (settings.getSerial() != null) {
                selectCard(settings.getSerial(), false);
            } else if (settings.getTemporarySerial() != null) {
                selectCard(settings.getTemporarySerial(), true);
            }

            onTpcLayoutClick();
            refreshView();
        }
    }

    private void selectCard(String sn, boolean isTemporary) {
        // The listener is detached during the search and reattached after it, match or not.
        mSpinner.setOnItemSelectedListener(null);
        // Linear search for the first card whose serial, or temporary serial when isTemporary,
        // equals sn; with no match the selection stays as it was.
        CardSpinnerArrayAdapter adapter = (CardSpinnerArrayAdapter) mSpinner.getAdapter();

        if (isTemporary) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCard(i).getTemporarySerial() != null &&
                        adapter.getCard(i).getTemporarySerial().equals(sn)) {
                    mSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCard(i).getSerial() != null && adapter.getCard(i).getSerial().equals(sn)) {
                    mSpinner.setSelection(i);
                    break;
                }
            }
        }
        mSpinner.setOnItemSelectedListener(cardSelectedListener);

    }


    @Override
    public final void onPause() {
        super.onPause();
        // Closes the keyboard whenever the fragment leaves the foreground.
        UiUtil.hideKeyboard(getActivity(), mAmount);
    }


    @Override
    public final void onPositive(int requestCode) {
        // Code 0 pops the back stack; the unsaved-changes confirmation uses it. Code 123762634
        // comes from the ordered-card dialog and opens the add-card dialog. Code 4 comes from the
        // inactive-card dialog and reloads state and cards.
        if (requestCode == 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (requestCode == 123762634) {
            AddCardDialog addCardDialog = new AddCardDialog();
            addCardDialog.setTitleRes(R.string.col_payback_add_card_title_ordered).setPositiveRes(R.string.col_wait).setNegativeRes(R.string.col_cancel);
            addCardDialog.setTargetWithRequestCode(this, 0).show(getFragmentManager());
        }
        if (requestCode == 4) {
            loadInitialData();
        }
    }


    @Override
    public final void onSuccess(int requestCode) {
        // Reloads cards so a newly added card reaches the spinner, whatever the request code.
        new GetCardsTask().start();
    }


    @Override
    public final void onNegative() {
    }


    @Override
    public final void onNotAdded(int requestCode, Bundle b) {
        // Shows the error from the returned Bundle; a null Bundle is ignored.
        if (null != b) {
            handleErrorBundle(b);
        }
    }


    @Override
    public final void onOrderChosen(boolean isOrdered) {
        // Choosing to order opens PaybackNewCard; otherwise the add-card dialog opens with request
        // code 0.
        if (isOrdered) {
            ((BaseFragmentActivity) getActivity()).replaceFragment(new PaybackNewCard(), true, false);
        } else {
            AddCardDialog addCardDialog = new AddCardDialog();
            addCardDialog.setTitleRes(R.string.col_payback_add_card_title).setPositiveRes(R.string.col_wait).setNegativeRes(R.string.col_cancel);
            addCardDialog.setTargetWithRequestCode(this, 0).show(getFragmentManager());
        }
    }

    private static class ReimbursementStateTask extends BaseApiTask {

        ReimbursementStateTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object params, Bundle data) {
            long nonce = newNonce();
            data.putParcelable("data",
                    getServer().getRbState(App.getInstance().adminLogin.getAdminToken(), nonce));
        }

    }


    private static class GetCardsTask extends BaseApiTask {

        GetCardsTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object params, Bundle data) {

            long nonce = newNonce();
            data.putParcelable("data",
                    getServer().getCards(App.getInstance().adminLogin.getAdminToken(), nonce));
        }

    }


    private static class RBSettingsTask extends BaseApiTask {

        RBSettingsTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object params, Bundle data) {

            long nonce = newNonce();
            data.putParcelable("data",
                    getServer().getRbSettings(App.getInstance().adminLogin.getAdminToken(), nonce));
        }

    }


    private static class PutSettingsTask extends BaseApiTask {

        PutSettingsTask(RbSettings settings) {
            super(0L, settings);
        }


        /**
         * The RbSettings passed to the constructor arrive as params; the "data" flag onResult
         * checks is written only after putRbSettings has returned.
         */
        @Override protected void loadInBackground(Object params, Bundle data) {
            RbSettings settings = (RbSettings) params;
            long nonce = newNonce();
            getServer().putRbSettings(App.getInstance().adminLogin.getAdminToken(), nonce, settings);
            data.putBoolean("data", true);

        }

    }


    private static class RBSettingsPendingTask extends BaseApiTask {

        RBSettingsPendingTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object params, Bundle data) {
            long nonce = newNonce();
            data.putParcelable("data",
                    getServer().getRbSettingsPending(App.getInstance().adminLogin.getAdminToken(), nonce, true));
        }

    }

}
