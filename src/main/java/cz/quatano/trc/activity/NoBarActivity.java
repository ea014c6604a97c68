/*
 * MainActivity variant that uses the appbar_with_content layout instead of the drawer. It sends a
 * device that is not logged in to MainActivity. createIntent builds an intent that opens a given
 * fragment class in this activity through newFragmentIntent, with null as the third argument.
 */
package cz.quatano.trc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.trc.App;
import cz.quatano.trc.R;

public class NoBarActivity extends MainActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Redirects to MainActivity and finishes without a real login; the rest of onCreate still
        // runs.
        if (!App.getInstance().isDeviceLoggedIn())
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final ViewGroup inflateContentView()
    {
        return (ViewGroup) LayoutInflater.from(this).inflate(R.layout.appbar_with_content, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass)
    {
        return newFragmentIntent(context, fragmentClass, null, NoBarActivity.class);
    }
}
