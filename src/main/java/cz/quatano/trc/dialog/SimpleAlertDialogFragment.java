/*
 * Builds a text dialog from the base class's title, message and button texts and sends button
 * clicks to the listener that getListener finds. Positive passes getRequestCode(), while negative
 * passes nothing. The neutral button gets a label but no callback.
 */
package cz.quatano.trc.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Simple Alert Dialog
 * This dialogs are used to notify user that something happened and to confirm user choice
 */
public class SimpleAlertDialogFragment extends BaseDialogFragment<SimpleAlertDialogFragment> {


	@Override
	protected final void configureBuilder(Bundle savedInstanceState, final MaterialDialog.Builder builder) {
		super.configureBuilder(savedInstanceState, builder);

		builder.title(getTitle());
		builder.content(getMessage());
		builder.positiveText(getPositiveText());
		builder.neutralText(getNeutralText());
		builder.negativeText(getNegativeText());

		// autoDismiss is left as the builder has it, so the builder, not these callbacks, decides
		// whether a click closes the dialog.
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public final void onPositive(MaterialDialog dialog) {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener!=null) {
					listener.onPositive(getRequestCode());
				}
			}

			@Override
			public final void onNegative(MaterialDialog dialog) {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener!=null) {
					listener.onNegative();
				}
			}
		});
	}

	public interface DialogResultListener extends BaseDialogResultListener {
		void onPositive(int requestCode);
		void onNegative();
	}
}
