package cz.quatano.trc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.trc.api.model.Card;

import java.util.List;

/**
 * Spinner adapter over cards. The closed view and the drop-down rows are both built by createView
 * from one row layout.
 */
public class CardSpinnerArrayAdapter extends ArrayAdapter {

    private List<Card> cards;
    private Context context;


    public CardSpinnerArrayAdapter(Context context, List<Card> cards) {
        super(context, 2131296392, cards);

        this.cards = cards;
        this.context = context;
    }


    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id moves when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        // A null card list counts as empty instead of failing.
        if (cards == null) return 0;

        return cards.size();
    }

    public final Card getCard(int position) {
        return cards.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return createView(position, parent);

    }


    /**
     * Always inflates a new row and ignores convertView, so no text or visibility carries over
     * from another position.
     */
    private View createView(int position, ViewGroup parent) {
        Card card = cards.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131296392, parent, false);
        ImageView icon = (ImageView) view.findViewById(2131165466);
        icon.setImageResource(2131099805);

        TextView title = (TextView) view.findViewById(2131165467);
        TextView status = (TextView) view.findViewById(2131165265);
        // A card without a serial shows a fallback string.
        title.setText(card.getSerial() == null ? context.getString(2131558461) : card.getSerial());
        // Visibility is reset before the switch; only "activated" hides the status line.
        status.setVisibility(View.VISIBLE);

        // The status must not be null, because a string switch on null throws
        // NullPointerException.
        switch (card.getCardStatus()) {
            case "activated": // Active
                status.setVisibility(View.GONE);
                break;
            case "inactive": // Inactive
                status.setText(2131558668);
                break;
            case "blocked": // Blocked
                status.setText(2131558665);
                break;
            case "lost": // Lost
                status.setText(2131558669);
                break;
            case "stolen": // Stolen
                status.setText(2131558671);
                break;
            case "damaged": // Damaged
                status.setText(2131558666);
                break;
            case "expired": // Expired
                status.setText(2131558667);
                break;
            // An unknown status leaves the status line visible with the layout's own text.
            default:
                break;
        }

        return view;
    }

}
