/*
 * Builds a text dialog from the base class's title, message and button texts and forwards positive
 * and negative clicks, each with getRequestCode(), to the listener that getListener finds. The
 * neutral button is labelled but has no callback.
 */
package cz.quatano.trc.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Alert dialog reporting positive and negative button clicks to its listener
 * This dialogs are used to notify user that something happened and to confirm user choice
 */
public class UpdateDialogFragment extends BaseDialogFragment<UpdateDialogFragment> {


	@Override
	protected final void configureBuilder(Bundle savedInstanceState, final MaterialDialog.Builder builder) {
		super.configureBuilder(savedInstanceState, builder);

		builder.title(getTitle());
		builder.content(getMessage());
		builder.positiveText(getPositiveText());
		builder.neutralText(getNeutralText());
		builder.negativeText(getNegativeText());

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override public final void onPositive(MaterialDialog dialog) {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener != null) {
					listener.onPositive(getRequestCode());
				}
			}

			@Override public final void onNegative(MaterialDialog dialog) {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener != null) {
					listener.onNegative(getRequestCode());
				}
			}
		});

		// The dialog's cancelable flag copies the fragment's isCancelable() at the time
		// configureBuilder runs.
		builder.cancelable(isCancelable());
	}



	public interface DialogResultListener extends BaseDialogResultListener {
		void onPositive(int requestCode);
		void onNegative(int requestCode);
	}
}
