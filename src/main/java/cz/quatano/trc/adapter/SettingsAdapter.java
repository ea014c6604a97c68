/*
 * Feeds an expandable settings list from a list of top-level items and a map of child lists keyed
 * by group position. A group with children is drawn with the group layout, an arrow and a divider,
 * and a group without children uses the plain item layout. Children use the child layout, except
 * the last child of a group, which gets its own layout. Row holders live in each row's tag, and
 * Item carries the icon, title and fragment class of an entry.
 */
package cz.quatano.trc.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseFragment;

import java.util.List;
import java.util.Map;

public class SettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Keyed by group position; a group with no entry has no children and is drawn as a plain item.
     */
    private Map<Integer, List<Item>> childItems;
    private Context context;
    private List<Item> items;

    public SettingsAdapter(Context context, List<Item> items, Map<Integer, List<Item>> childItems) {
        this.items = items;
        this.childItems = childItems;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing key counts as zero children: with entries only for keys 0 and 2, group 1
        // reports 0.
        if (childItems.get(groupPosition) == null) {
            return 0;
        }
        return childItems.get(groupPosition).size();
    }

    public final Item getGroupItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public final Item getChildItem(int groupPosition, int childPosition) {
        // Returns null when the group has no child list; a position beyond the list throws
        // IndexOutOfBoundsException.
        if (childItems.get(groupPosition) == null) {
            return null;
        }
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        // Groups with at least one child get row_settings_group and a ViewHolderGroup; others get
        // row_settings_item and a plain ViewHolderItem.
        Class<?> currentClass = getChildrenCount(groupPosition) > 0 ? ViewHolderGroup.class : ViewHolderItem.class;
        if (convertView == null || !convertView.getClass().equals(currentClass)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(getChildrenCount(groupPosition) > 0 ? R.layout.row_settings_group : R.layout.row_settings_item, parent, false);
            convertView.setTag(getChildrenCount(groupPosition) > 0 ? new ViewHolderGroup(convertView) : new ViewHolderItem(convertView));
        }
        // ViewHolderGroup extends ViewHolderItem, so either tag type fits this cast.
        holder = (ViewHolderItem) convertView.getTag();
        Item item = getGroupItem(groupPosition);
        holder.mTitle.setText(item.titleRes);
        holder.mIcon.setImageResource(item.iconRes);
        if (holder instanceof ViewHolderGroup) {
            final ViewHolderGroup groupHolder = (ViewHolderGroup) holder;
            groupHolder.mArrow.setImageResource(isExpanded ? R.drawable.ic_settings_collapse : R.drawable.ic_settings_expand);
            // The divider's left edge follows the expanded state: collapsed, it lines up with the
            // title; expanded, it reaches the parent's left edge.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupHolder.mDivider.getLayoutParams();
            if (!isExpanded) {
                // removeRule exists only from API 17, so the SDK_INT > 16 guard skips it on older
                // devices, where the opposite rule is not cleared first.
                if (Build.VERSION.SDK_INT > 16) {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_LEFT, holder.mTitle.getId());
            } else {
                if (Build.VERSION.SDK_INT > 16) {
                    params.removeRule(RelativeLayout.ALIGN_LEFT);
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            groupHolder.mDivider.setLayoutParams(params);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderItem holder;
        // The last-child test uses the child count, not isLastChild: with 3 children, position 2
        // gets row_settings_child_last and a ViewHolderItemLast, while positions 0 and 1 get the
        // plain child layout.
        Class<?> currentClass = childPosition == getChildrenCount(groupPosition) - 1 ? ViewHolderItemLast.class : ViewHolderItem.class;
        if (convertView == null || !convertView.getClass().equals(currentClass)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(childPosition == getChildrenCount(groupPosition) - 1 ? R.layout.row_settings_child_last : R.layout.row_settings_child, parent, false);
            convertView.setTag(childPosition == getChildrenCount(groupPosition) - 1 ? new ViewHolderItemLast(convertView) : new ViewHolderItem(convertView));
        }
        holder = (ViewHolderItem) convertView.getTag();
        // The list asks for children only below getChildrenCount, so a group without a child list
        // never reaches this call.
        Item item = getChildItem(groupPosition, childPosition);
        holder.mTitle.setText(item.titleRes);
        holder.mIcon.setImageResource(item.iconRes);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolderItemLast extends ViewHolderItem {
        ViewHolderItemLast(View view) {
            super(view);
        }
    }

    public static class Item {
        /**
         * Private but still read by the adapter, since an outer class may access a nested class's
         * private fields.
         */
        private int iconRes;
        public int titleRes;
        public Class<? extends BaseFragment> fragmentClass;

        public Item(int icon, int title, Class<? extends BaseFragment> fragmentClass) {
            this.iconRes = icon;
            this.titleRes = title;
            this.fragmentClass = fragmentClass;
        }
    }

    static class ViewHolderItem {
        @BindView(android.R.id.text1)
        TextView mTitle;
        @BindView(R.id.icon)
        ImageView mIcon;

        ViewHolderItem(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Adds the expand arrow and the divider shown only on groups with children.
     */
    static class ViewHolderGroup extends ViewHolderItem {
        @BindView(R.id.arrow)
        ImageView mArrow;
        @BindView(R.id.divider)
        View mDivider;

        ViewHolderGroup(View view) {
            super(view);
        }
    }
}
