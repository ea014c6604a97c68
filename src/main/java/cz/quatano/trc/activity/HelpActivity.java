/*
 * Two-page help screen shown in a ViewPager. HelpAdapter inflates page one, a non-interactive copy
 * of the toolbar with its hamburger icon and the waiter name, or page two, an instruction text
 * containing the amount, and binds each through a view holder. Both holders read the "amount" and
 * "waiterName" extras that createIntent puts in. The page indicator follows the selected page, and
 * a close menu item finishes the activity.
 */
package cz.quatano.trc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.ui.widget.PageIndicator;

public class HelpActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener
{

    /**
     * Page one imitates the home toolbar. A drawer toggle on a throwaway DrawerLayout makes the
     * hamburger icon appear, while the disabled, non-clickable toolbar ignores taps.
     */
    class ViewHolderHelp1
    {
        @BindView(R.id.toolbar_hamburger) Toolbar mToolbarHamburger;
        @BindView(R.id.text_waiter_name) TextView mWaiterName;

        ViewHolderHelp1(View view)
        {
            ButterKnife.bind(this, view);

            mToolbarHamburger.setEnabled(false);
            mToolbarHamburger.setClickable(false);
            mToolbarHamburger.setFocusable(false);

            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    HelpActivity.this, new DrawerLayout(HelpActivity.this), mToolbarHamburger, R.string.drawer_open, R.string.drawer_close)
            {
                // Empty drawer callbacks: the throwaway drawer is never shown, so there is nothing
                // to react to.
                @Override
                public void onDrawerOpened(View drawerView)
                {

                }

                @Override
                public void onDrawerClosed(View view)
                {

                }
            };

            // Sets the icon to match the drawer's state, which is closed because this drawer is
            // never opened.
            drawerToggle.syncState();
            mWaiterName.setText(getIntent().getStringExtra("waiterName"));
        }
    }

    class ViewHolderHelp2
    {
        @BindView(R.id.text_amount) TextView mAmount;

        ViewHolderHelp2(View view)
        {
            ButterKnife.bind(this, view);
            // The amount extra is placed into the formatted step-two string resource.
            mAmount.setText(getString(R.string.fragment_help_step2, getIntent().getStringExtra("amount")));
        }
    }


    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.page_indicator) PageIndicator mPageIndicator;

    public static Intent createIntent(String amount, String waiterName, Context context)
    {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("waiterName", waiterName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Null title so the toolbar shows no title text above the pages.
        setTitle(null);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        mViewPager.setAdapter(new HelpAdapter());
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem closeItem = menu.add(R.string.close);
        closeItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        closeItem.setIcon(R.drawable.ic_help_close);
        closeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                finish();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item counts as handled; the close item works through its own click listener.
        return true;
    }

    /**
     * Always two pages: position 0 gives the first layout and any other position the second.
     */
    private class HelpAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view;
            if (position == 0)
            {
                view = LayoutInflater.from(HelpActivity.this).inflate(R.layout.viewpager_help_1, container, false);
                new ViewHolderHelp1(view);
            }
            else
            {
                view = LayoutInflater.from(HelpActivity.this).inflate(R.layout.viewpager_help_2, container, false);
                new ViewHolderHelp2(view);
            }

            // The page view is added to the container and returned as its own key, which is what
            // isViewFromObject compares against.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // The indicator counts from 1: page 0 shows 1 and page 1 shows 2.
        mPageIndicator.setProgress(position + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
