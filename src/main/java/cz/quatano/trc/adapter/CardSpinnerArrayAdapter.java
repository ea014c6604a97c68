/*
 * Feeds a spinner with cards and draws the same row for the closed spinner and for its drop-down
 * list. Both paths go through createView, which builds a fresh row from the card at that position.
 * The row has a fixed card icon, the serial or a fallback text, and a status line that is hidden
 * for activated cards and otherwise names the status.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Card;

import java.util.List;

public class CardSpinnerArrayAdapter extends ArrayAdapter {

    /**
     * Backing list read directly by getCount, getCard and createView; a null list counts as zero
     * cards in getCount.
     */
    private List<Card> cards;
    private Context context;


    public CardSpinnerArrayAdapter(Context context, List<Card> cards) {
        super(context, R.layout.spinner_card_item, cards);

        this.cards = cards;
        this.context = context;
    }


    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        if (cards == null) return 0;

        return cards.size();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public final Card getCard(int position) {
        return cards.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row.
        return createView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return createView(position, parent);

    }


    private View createView(int position, ViewGroup parent) {
        Card card = cards.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.spinner_card_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.spinner_icon);
        icon.setImageResource(R.drawable.ic_card);

        TextView title = (TextView) view.findViewById(R.id.spinner_title);
        TextView status = (TextView) view.findViewById(R.id.description);
        title.setText(card.getSerial() == null ? context.getString(R.string.card_no_serial) : card.getSerial());
        // The status line starts visible, and only the activated case hides it; an unknown status
        // leaves it showing whatever text the layout holds.
        status.setVisibility(View.VISIBLE);

        // getCardStatus must not be null, since a switch on a null String throws
        // NullPointerException; matching is exact and case-sensitive.
        switch (card.getCardStatus()) {
            case "activated": // Active
                status.setVisibility(View.GONE);
                break;
            case "inactive": // Inactive
                status.setText(R.string.card_status_inactive);
                break;
            case "blocked": // Blocked
                status.setText(R.string.card_status_blocked);
                break;
            case "lost": // Lost
                status.setText(R.string.card_status_lost);
                break;
            case "stolen": // Stolen
                status.setText(R.string.card_status_stolen);
                break;
            case "damaged": // Damaged
                status.setText(R.string.card_status_damaged);
                break;
            case "expired": // Expired
                status.setText(R.string.card_status_expired);
                break;
            default:
                break;
        }

        return view;
    }

}
