/*
 * A wizard step with a next button whose click hides the soft keyboard. Subclasses extend
 * onNextClick and read the registration data passed in the "regData" argument.
 */
package cz.quatano.trc.fragment.base;

import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.ReqRegister;
import cz.mibebex.ui.UiUtil;

public class BaseWizardFragment extends BaseFragment {
    @BindView(R.id.next_button)
    protected Button mNextButton;

    /* Returns RegData previously passed in the arguments */
    protected final ReqRegister getRegData() {
        return getArguments().getParcelable("regData");
    }

    @OnClick(R.id.next_button)
    public void onNextClick() {
        UiUtil.hideKeyboard(getActivity(), getView());
    }
}
