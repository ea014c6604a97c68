/*
 * Lists Edenred branches as place rows and caches a PlaceHolder in each row's tag, writing the
 * branch name, address and id plus the row position into it.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.EdenredBranch;
import cz.quatano.trc.ui.holder.PlaceHolder;

import java.util.List;

public class PaybackNewCardAdapter extends ArrayAdapter<EdenredBranch> {

    public PaybackNewCardAdapter(Context context, List<EdenredBranch> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_place, parent, false);
            PlaceHolder holder = new PlaceHolder(convertView);
            convertView.setTag(holder);
        }
        // Read back from the tag for both new and recycled rows.
        PlaceHolder holder = (PlaceHolder) convertView.getTag();
        EdenredBranch branch = getItem(position);
        // A null branch leaves the holder's texts and branchId as they were; only index is
        // updated.
        if (branch != null) {
            holder.mPlaceAddress.setText(branch.getAddress());
            holder.mPlaceName.setText(branch.getTitle());
            holder.branchId = branch.getId();
        }
        holder.index = position;
        return convertView;
    }
}
