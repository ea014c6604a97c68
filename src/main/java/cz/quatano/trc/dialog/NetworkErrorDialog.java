package cz.quatano.trc.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Display network error message
 * This error dialogs simply tells the user that there was an error.
 */
public class NetworkErrorDialog extends BaseDialogFragment<NetworkErrorDialog> {

	@Override
	protected final void configureBuilder(Bundle savedInstanceState, MaterialDialog.Builder builder) {
		super.configureBuilder(savedInstanceState, builder);
		builder.title(getTitle());
		builder.content(getMessage());
		builder.positiveText(getString(android.R.string.ok));
		// DialogFragment puts itself in as the dialog's dismiss listener, so this one does not run:
		// the positive button and a cancel (onCancel below) call onDialogDismissed.
		builder.dismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener is looked up on each event, and nothing is notified when
				// getListener returns null.
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener!=null) {
					listener.onDialogDismissed();
				}
			}
		});
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public final void onPositive(MaterialDialog dialog) {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener != null) {
					listener.onDialogDismissed();
				}
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		DialogResultListener listener = getListener(DialogResultListener.class);
		if (listener != null) {
			listener.onDialogDismissed();
		}
		super.onCancel(dialogInterface);
	}

	@Override
	protected final String getPositiveText() {
		return getString(android.R.string.ok);
	}

	/**
	 * Implemented by the host to learn that the error dialog went away.
	 */
	public interface DialogResultListener extends BaseDialogResultListener {
		void onDialogDismissed();
	}
}
