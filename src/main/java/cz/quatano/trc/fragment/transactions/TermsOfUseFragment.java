/*
 * Shows the terms of use with clickable links and two buttons. Next starts a new activity hosting
 * W1PartnerRegisterFragment and finishes the current one, while Back calls finishIfUnavailable
 * from BaseFragment.
 */
package cz.quatano.trc.fragment.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.RotationEnabledActivity;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.registration.W1PartnerRegisterFragment;

public class TermsOfUseFragment extends BaseFragment
        implements BaseFragment.NoUpButton {
    
    @BindView(R.id.terms_message)
    TextView mTermsMessage;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_usage_terms);
    }
    
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_of_use, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without LinkMovementMethod, links in the TextView would be drawn but would not respond
        // to taps.
        mTermsMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @OnClick(R.id.button_next)
    public void onNextClick() {
        // Finishing right after starting the registration activity takes this screen off the
        // activity stack, so going back from registration does not return here.
        startActivity(RotationEnabledActivity.newFragmentIntent(getActivity(), W1PartnerRegisterFragment.class));
        getActivity().finish();
    }
    
    @OnClick(R.id.button_back)
    public void onBackClick() {
        finishIfUnavailable();
    }
}
