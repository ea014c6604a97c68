/*
 * Help screen for the payback card. It shows the card number from the "card_number" extra, or a
 * no-data text when that extra is absent, under a toolbar that has no title and ignores taps. With
 * the "cards" extra true, the card layout's top margin is reset. A close menu item finishes the
 * activity.
 */
package cz.quatano.trc.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;

public class HelpPaybackActivity extends AppCompatActivity
{
    @BindView(R.id.text_card_number) TextView mCardNumber;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.relative_card) RelativeLayout mCardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payback_help);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mToolbar.setEnabled(false);
        mToolbar.setClickable(false);
        mToolbar.setFocusable(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The caller must supply a boolean "cards" extra; the cast unboxes it directly.
        boolean hasCards = (boolean)(getIntent().getExtras().get("cards"));

        if (hasCards)
        {
            // 0 dp converts to 0 px, so with cards the layout gets a copy of its params with every
            // margin, including the top one, set to 0.
            int marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCardLayout.getLayoutParams());
            params.setMargins(0, marginInPx, 0, 0);
            mCardLayout.setLayoutParams(params);
        }
        // Checks the intent and extras for null before looking for the key; the fallback text
        // comes from resources.
        if(getIntent() != null && getIntent().getExtras()!= null && getIntent().getExtras().containsKey("card_number"))
        {
            mCardNumber.setText(getIntent().getStringExtra("card_number"));
        } else
        {
            mCardNumber.setText(getResources().getString(R.string.fragment_payback_settings_no_data));
        }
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
}
