/*
 * Feeds a RecyclerView with a mixed list of card rows and header rows. getItemViewType marks Card
 * entries as CARD and everything else as HEADER, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder picks the branch by holder type and casts the item to Card or
 * CardHeader, so every non-Card entry must be a CardHeader.
 */
package cz.quatano.trc.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Card;
import cz.quatano.trc.api.model.CardHeader;
import cz.quatano.trc.ui.holder.MyCardHeaderHolder;
import cz.quatano.trc.ui.holder.MyCardHolder;

import java.util.List;

public class PaybackCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any type other
     * than HEADER gets the card layout.
     */
    private static final int HEADER = 2;
    private static final int CARD = 1;

    /**
     * Shared with callers; changes to it reach the screen only after the adapter is notified, as
     * RecyclerView requires.
     */
    public List<Object> items;

    public PaybackCardAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_my_card_header, parent, false);
            return new MyCardHeaderHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_card, parent, false);
        return new MyCardHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder type, which came from getItemViewType for this position, so
        // the cast matches the item.
        if (holder instanceof MyCardHolder) {
            Card item = (Card) items.get(position);
            ((MyCardHolder) holder).bindCard(item);
        } else if (holder instanceof MyCardHeaderHolder) {
            CardHeader item = (CardHeader) items.get(position);
            MyCardHeaderHolder header = (MyCardHeaderHolder) holder;
            // An empty header empties the title, so a recycled holder never shows an earlier title.
            if (!TextUtils.isEmpty(item.getHeader())) {
                header.mTitle.setText(item.getHeader());
            } else {
                header.mTitle.setText("");
            }
            // A missing description collapses its line with GONE, so it takes no space and a
            // recycled row drops an earlier description.
            if (!TextUtils.isEmpty(item.getDescription())) {
                header.mDescription.setText(item.getDescription());
                header.mDescription.setVisibility(View.VISIBLE);
            } else {
                header.mDescription.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (position <= items.size()) {
            if (items.get(position) instanceof Card) {
                return CARD;
            } else {
                return HEADER;
            }
        }
        return HEADER;
    }

    @Override
    public final int getItemCount() {
        // A null list shows as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final Object getItem(int position) {
        return items.get(position);
    }
}
