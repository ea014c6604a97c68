package cz.quatano.trc.fragment.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cz.quatano.trc.App;
import cz.quatano.trc.fragment.base.BaseFragment;

public class AboutFragment extends BaseFragment
{

    @BindView
    TextView        mVersion;
    @BindView
    TextView        mAbout;

    @Override
    public final void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        setTitleRes(2131558421);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(2131296303, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.a(g());

        try
        {
            // Looking up this app's own package; if it fails, the error is only reported and the
            // version text keeps its layout default.
            String version = g().getPackageManager().getPackageInfo(g().getPackageName(), 0).versionName;

            // The version name fills the single placeholder of the format string.
            mVersion.setText(String.format(h().getString(2131558444), version));
            // The literal comes first so a null terminal type just keeps the default about text.
            if ("B2B".equals(App.getInstance().deviceLogin.getTerminalType())) {
                mAbout.setText(2131558423);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ThrowableExtension.a(e);
        }
    }

}
