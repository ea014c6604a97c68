/*
 * Shows each waiter's name in the text1 view of a recycled row_waiter_item row. There is no
 * holder, so the view lookup runs on every bind.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Waiter;

import java.util.List;

public class WaiterAdapter extends ArrayAdapter<Waiter> {

    public WaiterAdapter(@NonNull Context context, @NonNull List<Waiter> objects) {
        super(context, 0, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_waiter_item, parent, false);
        }

        // The row layout must contain a TextView with id text1, or this lookup returns null and
        // setText throws.
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(getItem(position).getName());
        return convertView;
    }
}
