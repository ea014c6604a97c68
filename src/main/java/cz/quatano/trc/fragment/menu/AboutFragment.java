/*
 * Shows the app's about screen. It sets the title on creation, inflates the about layout, then
 * writes the installed version name into the version line from the package manager. When the
 * logged-in terminal type is B2B, it also swaps the about text for a B2B variant.
 */
package cz.quatano.trc.fragment.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;


import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseFragment;

public class AboutFragment extends BaseFragment
{

    @BindView(R.id.version)
    TextView        mVersion;
    @BindView(R.id.about_text)
    TextView        mAbout;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_about);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(getActivity());

        // A failed lookup only logs the trace, and it skips both the version text and the B2B text
        // swap because both sit inside this try.
        try
        {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            mVersion.setText(String.format(getResources().getString(R.string.about_version), version));
            // Putting the constant first keeps a null terminal type from throwing; null simply
            // keeps the default about text.
            if ("B2B".equals(App.getInstance().deviceLogin.getTerminalType())) {
                mAbout.setText(R.string.about_text_b2b);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

}
