/*
 * Takes a card serial in a custom MaterialDialog view and posts it with PostCardTask under request
 * id 0. A TextWatcher strips non-digits, caps the text at 10 characters and flags text that
 * matches none of the regexes from App's cardTypes. The positive button and the IME "go" action
 * use the same guard before starting the task. The result comes back as an ApiTaskKey event on the
 * main-thread bus, which is registered only between onResume and onPause. While the task runs, the
 * progress bar replaces the field. The views are bound inside configureBuilder, so they are null
 * until onCreateDialog has run.
 */
package cz.quatano.trc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.ReqCard;
import cz.quatano.trc.api.model.SupportedCardTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for entering a 10-digit card serial and posting it. It reports the outcome through
 * DialogResultListener, then closes with dismiss().
 */
public class AddCardDialog extends BaseDialogFragment<AddCardDialog> {

    @BindView(R.id.number_field)
    EditText mNumberField;

    @BindView(R.id.add_card_progress)
    ProgressBar mProgress;

    /**
     * Set by the first onCreateDialog so the soft-input mode is applied once per instance. It is
     * not saved in state, so a recreated fragment applies it again.
     */
    private boolean inputModeSet = false;

    // Last accepted digits-only content of the number field.
    String numberText = "";

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && !inputModeSet) {
            inputModeSet = true;
            // Asks for the keyboard to be shown when the dialog window gets focus, so the user can
            // type the serial straight away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    @Override
    protected final void configureBuilder(final Bundle savedInstanceState, MaterialDialog.Builder builder) {
        super.configureBuilder(savedInstanceState, builder);
        // Inflated with a null parent because MaterialDialog places the view itself in customView
        // below.
        final View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_card, null);
        ButterKnife.bind(this, content);
        builder.title(getTitle());
        // The second argument wraps the content in a ScrollView.
        builder.customView(content, true);
        builder.positiveText(getPositiveText());
        builder.negativeText(getNegativeText());
        builder.canceledOnTouchOutside(false);
        builder.buttonsGravity(GravityEnum.END);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                final DialogResultListener listener = getListener(DialogResultListener.class);
                if (listener != null) {
                    listener.onNotAdded(getRequestCode(), null);
                }
                // Reports onNotAdded with a null bundle, then closes the dialog.
                AddCardDialog.this.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                // A post starts only with exactly 10 characters, no PostCardTask with id 0
                // running, and no error on the field. Otherwise the press only refreshes the
                // progress view.
                if (mNumberField.getText().toString().length() == 10 && !BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(PostCardTask.class, 0))
                        && TextUtils.isEmpty(mNumberField.getError())) {
                    new PostCardTask(mNumberField.getText().toString()).start();
                }
                updateProgressVisibility();
            }
        });
        // With auto-dismiss off, button presses leave the dialog open while the post runs. Each
        // exit path calls dismiss() explicitly.
        builder.autoDismiss(false);
        mNumberField.setImeOptions(EditorInfo.IME_ACTION_GO);
        mNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the onPositive guard, so the keyboard action behaves like the positive
                // button.
                if (mNumberField.getText().toString().length() == 10 && !BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(PostCardTask.class, 0))
                        && TextUtils.isEmpty(mNumberField.getError())) {
                    new PostCardTask(mNumberField.getText().toString()).start();
                }
                updateProgressVisibility();
                // Returns true for every actionId, which consumes the action so the IME's default
                // handling does not run.
                return true;
            }
        });

        mNumberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text can already equal numberText here. In that case nothing is rewritten,
                // which keeps the cursor where the user put it.
                if (!charSequence.toString().equals(numberText)) {
                    // Read before setText, because setText moves the cursor.
                    int pos = mNumberField.getSelectionStart();

                    // The listener is removed so the setText calls below do not re-enter
                    // onTextChanged.
                    mNumberField.removeTextChangedListener(this);
                    boolean repMatch = false;
                    // The rule list is rebuilt from every card type on each edit. With no card
                    // types, nothing matches, and any text longer than 3 characters is flagged.
                    List<String> rules = new ArrayList<>();
                    for (SupportedCardTypes cardType : App.getInstance().cardTypes) {
                        rules.addAll(cardType.getRegulars());
                    }
                    for (String regex : rules) {
                        // String.matches needs the whole raw text to match, not a substring, and
                        // it runs before non-digits are removed.
                        if (charSequence.toString().matches(regex)) {
                            repMatch = true;
                            break;
                        }
                    }
                    // A set error makes both submit guards refuse to start the post.
                    if (!repMatch && charSequence.length() > 3) {
                        mNumberField.setError(getString(R.string.add_card_invalid_number));
                    }
                    // The length is checked on the raw input, before non-digits are stripped.
                    // Typing an 11th digit at the end gives pos 11. The last accepted text comes
                    // back with the cursor at 10; after a longer paste, at its end.
                    if (charSequence.length() > 10) {
                        mNumberField.setText(numberText);
                        mNumberField.addTextChangedListener(this);
                        mNumberField.setSelection(Math.min(pos - 1, numberText.length()));
                        return;
                    }
                    // For example, typing "a" after "12" with the cursor at 3 gives "12a", which
                    // becomes "12".
                    numberText = charSequence.toString().replaceAll("[^\\d]", "");
                    mNumberField.setText(numberText);
                    // In that example pos 3 is greater than length 2, so the cursor goes to 2.
                    // Otherwise it keeps its position.
                    mNumberField.setSelection(pos > numberText.length() ? numberText.length() : pos);
                    // Re-added only after both setText and setSelection, so neither of them
                    // triggers the watcher.
                    mNumberField.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private long getTaskRequestId() {
        // The "laodTaskRequest" key is not written anywhere in this class, so this returns the
        // default 0, the same id PostCardTask uses.
        return getArguments().getLong("laodTaskRequest", 0);
    }

    private void updateProgressVisibility() {
        // The field and the progress bar are toggled in opposite directions, so exactly one of
        // them is visible.
        final boolean running = BaseApiTask.isTaskRunning(new BaseApiTask.ApiTaskKey(PostCardTask.class, getTaskRequestId()));
        mNumberField.setVisibility(running ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registration comes before firePendingResult, so onApiResult is already subscribed when
        // it is called.
        App.getMainThreadBus().register(this);
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(PostCardTask.class, getTaskRequestId()));
        updateProgressVisibility();
    }

    @Override
    public final void onPause() {
        App.getMainThreadBus().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onApiResult(final BaseApiTask.ApiTaskKey key) {
        // The bus is shared, so events for other tasks or ids are ignored.
        if (!key.equals(PostCardTask.class, 0)) {
            return;
        }
        final Bundle result = BaseApiTask.retrieveResult(key);
        final DialogResultListener listener = getListener(DialogResultListener.class);
        // A null bundle, or one without "data", is passed to onNotAdded as it is. Listeners must
        // accept null.
        if (result == null || !result.containsKey("data")) {
            if (listener != null) {
                listener.onNotAdded(getRequestCode(), result);
            }
        } else {
            if (listener != null) {
                listener.onSuccess(getRequestCode());
            }
        }
        // Reached on both outcomes, so a failed post also closes the dialog; AdminAuthDialog stays
        // open instead.
        dismiss();
    }

    /**
     * The implementer is found by getListener: the target fragment first, then the activity. If
     * neither implements it, no callback is made.
     */
    public interface DialogResultListener extends BaseDialogResultListener {
        void onSuccess(int reqCode);
        void onNotAdded(int reqCode, Bundle result);
    }

    /**
     * A static nested class keeps no reference to the dialog, which can be destroyed while the
     * request runs.
     */
    private static class PostCardTask extends BaseApiTask {

        protected PostCardTask(String serial) {
            // The fixed id 0 is the one the submit guards and onApiResult build their keys from.
            super(0, serial);
        }

        @Override
        protected void loadInBackground(Object argument, Bundle bundle) {
            final String serial = (String)argument;
            final long nonce = newNonce();
            final ReqCard card = new ReqCard(serial);
            getServer().postCard(App.getInstance().adminLogin.getAdminToken(), nonce, card);
            // If postCard throws, this line is not reached, so there is no "data" key and
            // onApiResult reports onNotAdded.
            bundle.putBoolean("data", true);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        View v = getView();
        if (v != null) {
            // Hides the keyboard that the soft-input mode set in onCreateDialog brought up, so it
            // does not stay on screen after the dialog is gone.
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(mNumberField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
