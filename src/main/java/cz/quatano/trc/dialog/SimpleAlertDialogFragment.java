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

		builder.a(getTitle());
		builder.b(getMessage());
		// All three button labels come from the overridable getters.
		builder.c(getPositiveText());
		builder.d(getNeutralText());
		builder.e(getNegativeText());

		// Only the positive callback passes the request code on; negative gives none, and neutral
		// notifies no one.
		builder.a(new MaterialDialog.ButtonCallback() {
			@Override
			public final void a() {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener!=null) {
					listener.onPositive(getRequestCode());
				}
			}

			@Override
			public final void b() {
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener!=null) {
					getRequestCode();
					listener.onNegative();
				}
			}

			@Override
			public final void c(){
				DialogResultListener listener = getListener(DialogResultListener.class);
				if (listener!=null) {
					getRequestCode();
				}
			}
		});
	}

	/**
	 * onNegative carries no request code, so one listener can't tell two of these dialogs apart on
	 * a negative press.
	 */
	public interface DialogResultListener extends BaseDialogResultListener {
		void onPositive(int requestCode);
		void onNegative();
	}
}
