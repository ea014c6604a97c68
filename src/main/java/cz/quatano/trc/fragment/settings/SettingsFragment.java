/*
 * Builds the admin settings menu as an expandable list and opens the screen behind a tapped entry.
 * onCreate fills four top-level items and a map of child items keyed by group position, then hands
 * both to SettingsAdapter. onViewCreated attaches that adapter and registers this fragment as the
 * group and child click listener. Both click callbacks funnel into openItem, which either swaps in
 * a new admin fragment carrying the current pass or shows a toast.
 */
package cz.quatano.trc.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.BindView;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.adapter.SettingsAdapter;
import cz.quatano.trc.adapter.SettingsAdapter.Item;
import cz.quatano.trc.fragment.admin.AdminEmailFragment;
import cz.quatano.trc.fragment.admin.AdminPasswordFragment;
import cz.quatano.trc.fragment.admin.AdminPermissionsFragment;
import cz.quatano.trc.fragment.admin.AdminPinFragment;
import cz.quatano.trc.fragment.admin.AdminStatementEmailsFragment;
import cz.quatano.trc.fragment.admin.AdminTerminalsFragment;
import cz.quatano.trc.fragment.admin.AdminWaitersFragment;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.quatano.trc.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen.
 */
public class SettingsFragment extends BaseAdminFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener{
    /**
     * Top-level entries in display order; an entry's index is the group position that the list
     * reports in click callbacks.
     */
    private List<Item> items;
    /**
     * Child entries keyed by group position; a group with no key here has no children.
     */
    private Map<Integer, List<Item>> childItems;
    private SettingsAdapter adapter;

    @BindView(android.R.id.list)
    ExpandableListView mList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_settings);

        // Each Item pairs an icon, a title string and the fragment class that openItem will try to
        // open.
        items = new ArrayList<>();
        items.add(new Item(R.drawable.ic_settings_icon_waiters,
                R.string.title_waiters, AdminWaitersFragment.class));
        items.add(new Item(R.drawable.ic_settings_icon_permissions,
                R.string.title_permissions, AdminPermissionsFragment.class));
        // The target here is BaseFragment; openItem opens a screen only for classes assignable to
        // BaseAdminFragment and otherwise just shows the item's title as a toast.
        items.add(new Item(R.drawable.ic_settings_icon_statistic,
                R.string.title_stats_summary, BaseFragment.class));
        items.add(new Item(R.drawable.ic_settings_icon_terminals,
                R.string.title_terminals, AdminTerminalsFragment.class));

        childItems = new HashMap<>();
        List<Item> passItems = new ArrayList<>();
        passItems.add(new Item(R.drawable.ic_settings_icon_password,
                R.string.title_password, AdminPasswordFragment.class));
        passItems.add(new Item(R.drawable.ic_settings_icon_pin,
                R.string.title_pin, AdminPinFragment.class));
         passItems.add(new Item(R.drawable.ic_settings_icon_email,
                R.string.title_email, AdminEmailFragment.class));
         passItems.add(new Item(R.drawable.ic_settings_icon_email,
                R.string.title_settings_statement_emails, AdminStatementEmailsFragment.class));
        // Key 2 is the third entry in items, so these four items appear as children of that group,
        // and onGroupClick lets the list expand that group instead of opening it.
        childItems.put(2, passItems);

        // Built here, before any view exists, so the same adapter instance is reused each time
        // onViewCreated runs for this fragment.
        adapter = new SettingsAdapter(getActivity(), items, childItems);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter was built in onCreate, which runs before the view exists, so it is ready here.
        mList.setAdapter(adapter);
        mList.setOnGroupClickListener(this);
        mList.setOnChildClickListener(this);
    }


    /**
     * Classes assignable to BaseAdminFragment are instantiated by name and given arguments built
     * by withPass from this fragment's getPass, then placed by the host activity's
     * replaceFragment; any other class only produces a toast with the item's title.
     */
    private void openItem(Item item) {
        if(BaseAdminFragment.class.isAssignableFrom(item.fragmentClass)) {
            // Instantiated with null arguments, which the next two lines replace, so each admin
            // screen starts with just the pass bundle.
            BaseAdminFragment f = (BaseAdminFragment) Fragment.instantiate(getActivity(), item.fragmentClass.getName(), null);
            Bundle args = withPass(getPass(), new Bundle());
            // After the arguments are set, the host is cast to BaseFragmentActivity, so a host of
            // any other type fails with ClassCastException.
            f.setArguments(args);
            ((BaseFragmentActivity) getActivity()).replaceFragment(f, true, false);
        } else {
            Toast.makeText(getActivity(), item.titleRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups with children return false so the list handles the tap itself by expanding or
     * collapsing; childless groups open their item and return true to consume the tap. Example:
     * tapping group 2, which holds four children, only expands or collapses it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        if(adapter.getChildrenCount(groupPosition)>0) return false;
        openItem(adapter.getGroupItem(groupPosition));
        return true;
    }

    /**
     * Always consumes the tap after opening the item at that group and child position.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent,
                                View v, int groupPosition, int childPosition, long id) {
        openItem(adapter.getChildItem(groupPosition, childPosition));
        return true;
    }
}
