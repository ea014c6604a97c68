/*
 * Feeds an expandable statement list in which each group is a transaction summary for a period.
 * Its children are the per-waiter summaries stored under the group's position in a map. While a
 * group's waiter list is absent from the map, the group shows one child, a loading row from
 * row_loading with no holder. Header rows show count, total, the period dates and an expand arrow,
 * and waiter rows show name, count and total. Holders live in each row's tag, and the tag's
 * presence tells loading rows from waiter rows.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.TransactionSummary;
import cz.quatano.trc.api.model.WaiterSummary;
import cz.quatano.trc.ui.widget.DummyView;
import cz.quatano.trc.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class StatementAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by group position; a missing key makes that group show a single loading row.
     */
    private Map<Integer, List<WaiterSummary>> waiterSummaries;
    private Context context;
    private List<TransactionSummary> summaries;

    public StatementAdapter(Context context, List<TransactionSummary> summaries, Map<Integer, List<WaiterSummary>> waiterSummaries) {
        this.context = context;
        this.summaries = summaries;
        this.waiterSummaries = waiterSummaries;
    }

    @Override
    public int getGroupCount() {
        return summaries.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (waiterSummaries.get(groupPosition) == null) {
            // One placeholder child stands in for a group whose waiter list is absent.
            return 1;
        }
        return waiterSummaries.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getSummary(groupPosition);
    }

    private TransactionSummary getSummary(int groupPosition) {
        return summaries.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getWaiterSummary(groupPosition, childPosition);
    }

    private WaiterSummary getWaiterSummary(int groupPosition, int childPosition) {
        if (waiterSummaries.get(groupPosition) == null) {
            // null here selects the loading row in getChildView.
            return null;
        }
        return waiterSummaries.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A DummyView from an earlier null summary carries no holder, so it is replaced by a
        // freshly inflated header.
        if (convertView == null || convertView instanceof DummyView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_statement_header, parent, false);
            convertView.setTag(new ViewHolderHeader(convertView));
        }

        TransactionSummary summary = getSummary(groupPosition);
        // A null summary is drawn as an empty DummyView instead of a header.
        if (summary == null) {
            return new DummyView(context);
        }
        ViewHolderHeader holder = (ViewHolderHeader) convertView.getTag();
        // Turned into text by concatenation, since setText with a bare int would look up a string
        // resource.
        holder.mCount.setText("" + summary.getCount());
        holder.mTitle.setText(summary.isCurrent() ? R.string.statement_current : R.string.statement_last);
        // getFrom is taken as epoch milliseconds for Date and formatted with the app's date
        // format.
        holder.mFrom.setText(Utils.createDateFormat().format(new Date(summary.getFrom())));
        // The total is formatted by Utils.formatNumber and placed into the czk string.
        holder.mTotal.setText(context.getString(R.string.czk, Utils.formatNumber(summary.getTotalPrice())));
        holder.mArrow.setImageResource(isExpanded ? R.drawable.ic_statement_collapse : R.drawable.ic_statement_expand);
        holder.mShowHide.setText(isExpanded ? R.string.statement_hide : R.string.statement_show);

        // For the current period the to date and its label are hidden; other periods show them
        // again, which a recycled row needs.
        if (summary.isCurrent()) {
            holder.mTo.setVisibility(View.GONE);
            holder.mToTitle.setVisibility(View.GONE);
        } else {
            holder.mTo.setVisibility(View.VISIBLE);
            holder.mToTitle.setVisibility(View.VISIBLE);
            holder.mTo.setText(Utils.createDateFormat().format(new Date(summary.getTo())));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        WaiterSummary waiterSummary = getWaiterSummary(groupPosition, childPosition);

        // && binds tighter than ||, so a new row is inflated when there is none, when a
        // holder-less loading row would show a waiter, or when a waiter row would show the loading
        // state.
        if (convertView == null || convertView.getTag() == null && waiterSummary != null || convertView.getTag() != null && waiterSummary == null) {
            convertView = LayoutInflater.from(context).inflate(waiterSummary == null ? R.layout.row_loading : R.layout.row_statement_waiter, parent, false);
            convertView.setTag(waiterSummary == null ? null : new ViewHolderChild(convertView));
        }
        ViewHolderChild holder = (ViewHolderChild) convertView.getTag();
        // Loading rows have no holder and need no data.
        if (holder == null) return convertView;

        holder.mCount.setText("" + waiterSummary.getCount());
        // A null waiter name shows the statement_no_waiter text in its own color; the color is set
        // in both branches so a recycled row never keeps the wrong one.
        holder.mName.setText(waiterSummary.getWaiterName() == null ? context.getString(R.string.statement_no_waiter) : waiterSummary.getWaiterName());

        if(waiterSummary.getWaiterName() == null){
            holder.mName.setTextColor(ContextCompat.getColor(context,R.color.statement_no_waiter_text));
        } else {
            holder.mName.setTextColor(ContextCompat.getColor(context,R.color.statement_waiter_text));
        }

        holder.mTotal.setText(context.getString(R.string.czk, Utils.formatNumber(waiterSummary.getTotalPrice())));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    static class ViewHolderHeader {
        @BindView(R.id.count)
        TextView mCount;
        @BindView(R.id.arrow)
        ImageView mArrow;
        @BindView(R.id.show_hide)
        TextView mShowHide;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.from)
        TextView mFrom;
        @BindView(R.id.to_title)
        TextView mToTitle;
        @BindView(R.id.to)
        TextView mTo;
        @BindView(R.id.total)
        TextView mTotal;

        ViewHolderHeader(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class ViewHolderChild {
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.total)
        TextView mTotal;
        @BindView(R.id.count)
        TextView mCount;

        ViewHolderChild(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
