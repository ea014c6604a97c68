/*
 * Shows transactions as recycled rows with amount, terminal id, date, waiter and transaction id.
 * Reversals are shown with a leading minus in red and can never be selected. Sales are shown in
 * green. The public enabled flag can turn selection off for all rows at once.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Transaction;
import cz.quatano.trc.utils.Utils;

import java.util.Date;
import java.util.List;

public class TransactionAdapter extends ArrayAdapter<Transaction> {

    /**
     * When false, isEnabled returns false for every row. When true, only reversals are disabled.
     */
    public boolean enabled = true;

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        super(context, 0, transactions);
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is selectable only if both conditions hold. For example, with enabled true, a
        // reversal row is still disabled.
        return enabled && !getItem(position).isReversal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_transaction, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Transaction transaction = getItem(position);
        // The sign is added as text in front of the formatted currency string. A reversal of 250
        // shows as "-" followed by the czk string filled with Utils.formatNumber(250).
        holder.mAmount.setText((transaction.isReversal()? "-" : "")+ getContext().getString(R.string.czk,
                Utils.formatNumber(transaction.getAmount())));
        // The colour is picked anew on every bind because recycled rows keep the colour of
        // whatever they showed last.
        @ColorRes int color =  transaction.isReversal() ? R.color.md_red_600: R.color.md_green_500;
        holder.mAmount.setTextColor(getContext().getResources().getColor(color));
        holder.mDeviceId.setText(transaction.getTerminalId());
        // The timestamp is taken as epoch milliseconds, since it goes straight into new Date.
        holder.mDate.setText(Utils.createDateFormat().format(new Date(transaction.getTimestamp())));
        holder.mWaiterName.setText((transaction.getWaiterName() == null ?
                getContext().getString(R.string.transaction_no_waiter) : transaction.getWaiterName()));
        // Both branches set a colour so a recycled row never keeps the caution colour from a
        // waiterless transaction.
        if (transaction.getWaiterName() == null) {
            holder.mWaiterName.setTextColor(ContextCompat.getColor(getContext(), R.color.caution_text));
        } else {
            holder.mWaiterName.setTextColor(ContextCompat.getColor(getContext(), R.color.positive_text));
        }
        // The id is concatenated with an empty string so the transaction_id format resource gets a
        // String argument.
        holder.mTransactionId.setText(getContext().getString(R.string.transaction_id,
                transaction.getTransactionId() + ""));

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.amount) TextView mAmount;
        @BindView(R.id.device_id) TextView mDeviceId;
        @BindView(R.id.date) TextView mDate;
        @BindView(R.id.waiter_name) TextView mWaiterName;
        @BindView(R.id.transaction_id) TextView mTransactionId;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
