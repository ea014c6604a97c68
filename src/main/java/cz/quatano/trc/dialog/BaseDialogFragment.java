/*
 * onCreateDialog creates a MaterialDialog.Builder, lets the subclass fill it in configureBuilder,
 * and builds it. The text getters read the arguments and can be overridden with fixed strings.
 * Results and cancels go to whichever of the target fragment or the activity implements the
 * listener interface, the target first. handleError maps a RetrofitError stored under "error" in a
 * task result bundle to a toast or to the onRequestError hook.
 */
package cz.quatano.trc.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;

import retrofit.RetrofitError;

/**
 * Base for MaterialDialog dialogs. T is the concrete subclass so the setters chain. Settings are
 * kept in the arguments under the keys message, title, positive, negative, neutral, reqCode and tag.
 */
public abstract class BaseDialogFragment<T extends BaseDialogFragment> extends DialogFragment {

    /**
     * Holds the dialog from the latest onCreateDialog call.
     */
    MaterialDialog dialog;

    public BaseDialogFragment() {
        // An empty arguments bundle is created up front, so the chained setters can write to it
        // before show().
        setArguments(new Bundle());
        // The default tag is the class name, which show(FragmentManager) uses unless setTag replaces it.
        getArguments().putString("tag", getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // configureBuilder runs before build(), so every builder option a subclass sets is part of
        // the dialog. Subclasses call super first.
        configureBuilder(savedInstanceState, builder);
        dialog = builder.build();
        return dialog;
    }

    protected void configureBuilder(final Bundle savedInstanceState, MaterialDialog.Builder builder) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (getCancelListener() != null) {
            OnCancelListener listener = getCancelListener();
            listener.onCancel();
        }
        // The listener is told before the framework's own cancel handling runs.
        super.onCancel(dialogInterface);
    }

    protected String getMessage() {
        return getArguments().getString("message");
    }

    protected String getTitle() {
        return getArguments().getString("title");
    }

    protected String getPositiveText() {
        return getArguments().getString("positive");
    }

    protected String getNegativeText() {
        return getArguments().getString("negative");
    }

    protected String getNeutralText() { return getArguments().getString("neutral"); }

    protected final int getRequestCode() {
        // Returns 0 when no request code was set.
        return getArguments().getInt("reqCode");
    }

    private OnCancelListener getCancelListener() {
        // The target is checked before the activity, so when both implement the interface, the target wins.
        if (getTargetFragment() != null && getTargetFragment() instanceof OnCancelListener) {
            return (OnCancelListener) getTargetFragment();
        } else if (getActivity() != null && getActivity() instanceof OnCancelListener) {
            return (OnCancelListener) getActivity();
        }
        return null;
    }

    protected final <U extends BaseDialogResultListener> U getListener(Class<U> clazz) {
        // Returns the target fragment or the activity, whichever first implements clazz. Returns
        // null when neither does, so callers must check for null.
        if (getTargetFragment() != null && clazz.isInstance(getTargetFragment())) {
            return (U) getTargetFragment();
        } else if (getActivity() != null && clazz.isInstance(getActivity())) {
            return (U) getActivity();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public final T setTargetWithRequestCode(Fragment target, int rCode) {
        // The code is stored both as the fragment target's request code and under "reqCode" in the
        // arguments.
        setTargetFragment(target, rCode);
        return setRequestCode(rCode);
    }

    @SuppressWarnings("unchecked")
    public final T setRequestCode(int reqCode) {
        getArguments().putInt("reqCode", reqCode);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setMessage(String message) {
        getArguments().putString("message", message);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setMessageRes(int id) {
        // Resolved once through App's resources and kept as a plain string in the arguments.
        String message = App.getInstance().getResources().getString(id);
        return setMessage(message);
    }

    @SuppressWarnings("unchecked")
    public final T setTitleRes(int id) {
        String title = App.getInstance().getResources().getString(id);
        getArguments().putString("title", title);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setPositiveRes(int id) {
        String positive = App.getInstance().getResources().getString(id);
        getArguments().putString("positive", positive);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setNegativeRes(int id) {
        String negative = App.getInstance().getResources().getString(id);
        getArguments().putString("negative", negative);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setTag(String tag) {
        getArguments().putString("tag", tag);
        return (T) this;
    }

    public final T show(FragmentManager fm) {
        // Uses the class name unless setTag stored another tag, so two dialogs of the same class
        // shown without setTag get the same tag.
        show(fm, getArguments().getString("tag"));
        return (T) this;
    }

    // Returns true if the error has been handled.
    protected final boolean handleError(Bundle result) {
        if (result != null && result.containsKey("error")) {
            // Handle error if we have exception object saved.
            RetrofitError error = (RetrofitError) result.getSerializable("error");
            switch (error.getKind()) {
                case NETWORK: {
                    Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                    return true;
                }
                case CONVERSION: {
                    Toast.makeText(getActivity(), "Parse Error", Toast.LENGTH_SHORT).show();
                    return true;
                }
                case HTTP: {
                    // For example, a 500 status goes to onRequestError, and only if that returns
                    // false is the generic toast shown with 500.
                    final int status = error.getResponse().getStatus();
                    if (!onRequestError(error, status)) {
                        Toast.makeText(getActivity(), getString(R.string.error_http_status, status), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                case UNEXPECTED:
                    // RetrofitError is unchecked, so an UNEXPECTED kind is rethrown to the caller
                    // instead of being handled.
                    throw error;
            }
        }
        // Also reached when the result is null or has no "error" key.
        return false;
    }

    protected boolean onRequestError(RetrofitError error, int responseCode) {
        // A ClassCastException follows if the activity is not a BaseFragmentActivity.
        return ((BaseFragmentActivity)getActivity()).handleErrorCode(responseCode);
    }

    /**
     * Marker type that bounds the class getListener accepts.
     */
    interface BaseDialogResultListener { }
}
