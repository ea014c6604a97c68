/*
 * Shows a screen whose title and body text come from its arguments. Tapping the content area hands
 * over to the base class's finishIfUnavailable.
 */
package cz.quatano.trc.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseFragment;

/**
 * Class represents fragment which shows a title and an information text passed in its arguments.
 *
 */

public class InfoFragment extends BaseFragment
{

    @BindView(R.id.text)
    TextView        mText;

    public static InfoFragment newInstance(String title, int value)
    {
        InfoFragment f = new InfoFragment();

        // The message is stored as an int and later given to TextView.setText, so it must be a
        // string resource id, not a literal value.
        f.getArguments().putInt("msg", value);
        f.getArguments().putString("title", title);

        return f;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setScreenTitle(getArguments().getString("title"));
        // Reads back the int resource id stored by newInstance; a fragment built without it would
        // get the default 0 here.
        mText.setText(getArguments().getInt("msg"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @OnClick(R.id.info_content)
    public void onContentClick()
    {
        finishIfUnavailable();
    }

}
