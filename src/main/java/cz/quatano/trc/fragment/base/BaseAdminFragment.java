/*
 * Admin screens keep a password in their argument bundle and treat an HTTP 403 as a rejected
 * password. They show a short toast, send the activity back to its start screen and report the
 * error as handled; any other status goes to the base handling.
 */
package cz.quatano.trc.fragment.base;

import android.os.Bundle;
import android.widget.Toast;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;

import retrofit.RetrofitError;

public class BaseAdminFragment extends BaseFragment {

    public static Bundle withPass(final String pass, Bundle arguments) {
        arguments.putString("pass", pass);
        return arguments;
    }

    protected final String getPass() {
        return getArguments().getString("pass");
    }

    @Override
    public boolean handleHttpError(RetrofitError e, int httpCode) {
        if (httpCode == 403) {
            Toast.makeText(getActivity(), R.string.enter_password_invalid, Toast.LENGTH_SHORT).show();
            ((BaseFragmentActivity) getActivity()).redirectToStart();
            return true;
        }
        return super.handleHttpError(e, httpCode);
    }

}
