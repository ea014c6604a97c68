/*
 * Hosts the statement screen as two swipeable tabs: the statement summary list at position 0 and
 * the statement transactions at position 1. The title and info text come from string resources,
 * and the tab labels come from the pager adapter's page titles.
 */
package cz.quatano.trc.fragment.report;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.transactions.StatementTransactionsFragment;

/**
 * Fragment with tabs for the statement summary and the statement transactions.
 */
public class StatementFragment extends BaseFragment implements BaseFragment.InfoButton {
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.statement_title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statement, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager is used because the pages are nested inside this fragment.
        // The tabs are set up after the adapter so they take its page count and titles.
        viewPager.setAdapter(new VPAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final int getInfoId() {
        return R.string.info_statement;
    }

    /**
     * An inner class, so that page titles can read strings through the enclosing fragment.
     */
    class VPAdapter extends android.support.v4.app.FragmentPagerAdapter {
        public VPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            // Positions 0 and 1 must agree with getPageTitle and getCount; any other position
            // gives null.
            switch (position) {
                case 0:
                    return new StatementListFragment();
                case 1:
                    return new StatementTransactionsFragment();
                default:
                    return null;
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Labels follow the same order as getItem; other positions get an empty title.
            switch (position) {
                case 0:
                    return StatementFragment.this.getString(R.string.statement_tab_summary);
                case 1:
                    return StatementFragment.this.getString(R.string.statement_last);
                default:
                    return "";
            }
        }

        @Override
        public final int getCount() {
            return 2;
        }
    }

}
