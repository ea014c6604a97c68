/*
 * Shows branches in a list, one row per Branch, with its store name as the title line and its
 * address as the second line.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Branch;

import java.util.List;

public class BranchAdapter extends ArrayAdapter<Branch> {


    public BranchAdapter(Context context, List<Branch> objects) {
        super(context, R.layout.row_branch, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates row_branch only when no recycled row is passed in; a reused row is simply
        // refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_branch, parent, false);
        }
        // The row layout must contain views with the platform text1 and text2 ids, since both are
        // looked up here and written to at once.
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text = (TextView) convertView.findViewById(android.R.id.text2);

        title.setText(getItem(position).getStoreName());
        text.setText(getItem(position).getAddress());

        return convertView;
    }
}
