/*
 * Shows a dialog with two radio buttons and reports the user's pick to the hosting listener.
 * configureBuilder inflates dialog_no_cards, binds the buttons into mOrder and mTpc through
 * ButterKnife, and wires the dialog buttons. On positive, a checked mOrder sends
 * onOrderChosen(true) and a checked mTpc sends onOrderChosen(false). Because autoDismiss is off,
 * the buttons close the dialog only through the dismiss() calls in the callback.
 */
package cz.quatano.trc.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.quatano.trc.R;

public class NoCardsDialog extends BaseDialogFragment<NoCardsDialog> {

	@BindView(R.id.order)
	RadioButton mOrder;
	@BindView(R.id.tcp)
	RadioButton mTpc;

	@Override
	protected final String getTitle() {
		return getString(R.string.no_cards_title);
	}

	@Override
	protected final String getPositiveText() {
		return getString(R.string.dialog_ok);
	}

	@Override
	protected final String getNegativeText() {
		return getString(R.string.dialog_cancel);
	}

	@Override
	protected final void configureBuilder(Bundle savedInstanceState, final MaterialDialog.Builder builder) {
		super.configureBuilder(savedInstanceState, builder);
		// The layout is inflated without a parent and handed to the builder as its custom view;
		// binding has to follow it, since the callback reads mOrder and mTpc.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_cards, null);
		ButterKnife.bind(this, contentView);

		builder.title(getString(R.string.no_cards_title));
		builder.customView(contentView, true);
		builder.positiveText(getString(R.string.dialog_ok));
		builder.negativeText(getString(R.string.dialog_cancel));
		// Touches outside the dialog don't cancel it.
		builder.canceledOnTouchOutside(false);
		builder.buttonsGravity(GravityEnum.END);
		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public final void onNegative(MaterialDialog dialog) {
				NoCardsDialog.this.dismiss();
			}

			@Override
			public final void onPositive(MaterialDialog dialog) {
				// If neither button is checked, the positive press calls no listener and no
				// dismiss().
				if(mOrder.isChecked()){
					DialogResultListener listener = getListener(DialogResultListener.class);
					if (listener != null) {
						listener.onOrderChosen(true);
						// Here dismiss() runs only when a listener is found, unlike the negative
						// path, which always calls it.
						NoCardsDialog.this.dismiss();
					}
				}else if(mTpc.isChecked()){
					DialogResultListener listener = getListener(DialogResultListener.class);
					if (listener != null) {
						listener.onOrderChosen(false);
						NoCardsDialog.this.dismiss();
					}
				}
			}
		});

		builder.autoDismiss(false);
	}

	/**
	 * order is true for the mOrder choice and false for the mTpc choice.
	 */
	public interface DialogResultListener extends BaseDialogResultListener {
		void onOrderChosen(boolean order);
	}
}
