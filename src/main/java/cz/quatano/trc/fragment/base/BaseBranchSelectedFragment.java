/*
 * A wizard step that shows the selected branch in three text views bound from its layout. The
 * branch is read from the "branch" parcelable argument.
 */
package cz.quatano.trc.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cz.quatano.trc.R;
import cz.quatano.trc.api.model.Branch;

public class BaseBranchSelectedFragment extends BaseWizardFragment {
    @BindView(R.id.partner_name)
    TextView mPartnerName;
    @BindView(R.id.branch_name)
    TextView mBranchName;
    @BindView(R.id.branch_street)
    TextView mBranchStreet;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the "branch" argument to be set before the view is created. super.onViewCreated
        // has already bound the three text views.
        mPartnerName.setText(getBranch().getPartnerName());
        mBranchName.setText(getBranch().getStoreName());
        mBranchStreet.setText(getBranch().getAddress());
    }

    /* Branch passed in the arguments */
    protected final Branch getBranch() {
        return getArguments().getParcelable("branch");
    }

}
