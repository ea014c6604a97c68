/*
 * Lists menu entries as rows with an icon, a title and an optional subtitle, keeping a bound view
 * holder in each row's tag. Item holds the resources and the fragment class for an entry. getView
 * refills the holder on every call and tints the icon with the accent color.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseFragment;

import java.util.List;

public class PaybackMenuAdapter extends ArrayAdapter<PaybackMenuAdapter.Item> {

    public PaybackMenuAdapter(Context context, List<Item> items) {
        // Resource 0 is passed because getView inflates row_settings_item itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_settings_item, parent, false);
            holder = new ViewHolderItem(convertView);
            // The holder is stored in the tag so a recycled row skips the view lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }
        Item item = getItem(position);
        holder.mTitle.setText(item.titleRes);
        holder.mIcon.setImageResource(item.iconRes);
        // SRC_ATOP paints the accent color only over the icon's opaque pixels, keeping its shape.
        holder.mIcon.setColorFilter(App.getInstance().getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        // An entry with a subtitle replaces its own title with the fixed payback menu title and
        // subtitle strings; other entries hide the subtitle, so a recycled row drops it.
        if (item.hasSubtitle) {
            holder.mTitle.setText(R.string.payback_menu_title);
            holder.mSubTitle.setVisibility(View.VISIBLE);
            holder.mSubTitle.setText(R.string.payback_menu_subtitle);
        } else {
            holder.mSubTitle.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class Item {
        public int titleRes;
        /**
         * Fragment class tied to the entry; this adapter only stores it.
         */
        public Class<? extends BaseFragment> fragmentClass;
        private int index = -1;

        public boolean hasSubtitle = false;
        int iconRes;

        public Item(int iconRes, int titleRes, Class<? extends BaseFragment> fragmentClass) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
        }

    }

    static class ViewHolderItem {
        @BindView(android.R.id.text1)
        TextView mTitle;
        @BindView(R.id.icon)
        ImageView mIcon;
        @BindView(android.R.id.text2)
        TextView mSubTitle;

        ViewHolderItem(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
