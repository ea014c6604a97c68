/*
 * Card row holder. The constructor binds all row views; bindCard then fills in the serial number
 * and card image and turns the card's status string into a description line. Holders are reused
 * across rows, so bindCard first resets the description's visibility and colour and then lets the
 * status branch override them.
 */
package cz.quatano.trc.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Card;
import cz.quatano.trc.ui.holder.base.BaseHolder;

public class MyCardHolder extends BaseHolder {
	/**
	 * Static, so all holders share one value. Each constructor overwrites it with the same
	 * dimension read from resources.
	 */
	private static int sPixelSize;

	@BindView(R.id.foreground)
	View mForeground;

	@BindView(R.id.background)
	View mBackground;

	@BindView(R.id.my_card_number)
	TextView mCardNumber;

	@BindView(R.id.my_card_password_description)
	TextView mDescription;

	@BindView(R.id.my_card_image)
	ImageView mCardImage;

	@BindView(R.id.action_layout)
	LinearLayout mActionLayout;

	@BindView(R.id.divider)
	View mDivider;

	@BindView(R.id.delete_text)
	TextView mDeleteText;

	@BindView(R.id.undo_text)
	TextView mUndoText;

	public MyCardHolder(View itemView) {
		super(itemView);
		sPixelSize = itemView.getResources().getDimensionPixelSize(R.dimen.my_card_action_width);
		ButterKnife.bind(this, itemView);
	}

	public final void bindCard(Card card) {
		// Serial Number
		mCardNumber.setText(card.getSerial() == null ? itemView.getResources().getString(R.string.card_no_serial) : card.getSerial());
		mCardImage.setImageResource(R.drawable.ic_card);

		// Set description visible
		mDescription.setVisibility(View.VISIBLE);
		// Both resets matter. A recycled holder may still be GONE from an earlier activated card,
		// or accent-coloured from an earlier ordered card.
		mDescription.setTextColor(getColor(R.color.text_hint));
		// Statuses are matched by exact, case-sensitive string. An unlisted status hides the
		// description, as an activated card does.
		switch (card.getCardStatus()) {
			// getCardStatus must not return null, because a switch on a null String throws
			// NullPointerException.
			case "inactive":
				mDescription.setText(R.string.card_status_inactive);
				break;
			case "activated":
				mDescription.setVisibility(View.GONE);
				break;
			case "ordered":
				// Only the ordered status gets the accent colour. Every other status that shows
				// text keeps the hint colour set above.
				mDescription.setTextColor(getColor(R.color.accent));
				mDescription.setText(R.string.card_status_ordered);
				break;
			case "blocked":
				mDescription.setText(R.string.card_status_blocked);
				break;
			case "lost":
				mDescription.setText(R.string.card_status_lost);
				break;
			case "stolen":
				mDescription.setText(R.string.card_status_stolen);
				break;
			case "damaged":
				mDescription.setText(R.string.card_status_damaged);
				break;
			case "expired":
				mDescription.setText(R.string.card_status_expired);
				break;
			default:
				mDescription.setVisibility(View.GONE);
				break;
		}
	}
}
