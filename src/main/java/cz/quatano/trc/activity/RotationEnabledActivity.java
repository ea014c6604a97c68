/*
 * Opens fragments in RotationEnabledActivity, using the same "fragment" and "arguments" extras as
 * BaseFragmentActivity.
 */
package cz.quatano.trc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates intents that show a fragment in this activity.
 */
public class RotationEnabledActivity extends MainActivity {

    public static Intent newFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle args) {
        // The four-argument BaseFragmentActivity.newFragmentIntent builds the intent with this
        // class as its target.
        return newFragmentIntent(context, fragment, args, RotationEnabledActivity.class);
    }

    public static Intent newFragmentIntent(Context context, Class<? extends Fragment> fragment) {
        // Null args leave the fragment without arguments, since onCreate calls setArguments only
        // for a non-null bundle.
        return newFragmentIntent(context, fragment, null);
    }

}
