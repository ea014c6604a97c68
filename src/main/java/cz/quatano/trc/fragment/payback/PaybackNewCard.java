/*
 * Lets an admin pick one branch from a server-fetched list and place a card order for it. On view
 * creation the list is bound to a single-choice ListView, any earlier selection is restored from
 * the fragment arguments, and RbBranchesTask is started. Its result arrives through the
 * Otto-subscribed onResult, which fills the adapter. Tapping a row records its position and branch
 * id in the arguments and in the branchId request object, which enables the order button. Pressing
 * the button disables it and starts RbNewOrderTask with that same branchId; a result carrying a
 * temporary serial shows a confirmation dialog and calls finishIfUnavailable.
 */
package cz.quatano.trc.fragment.payback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.adapter.PaybackNewCardAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.CardOrder;
import cz.quatano.trc.api.model.EdenredBranch;
import cz.quatano.trc.api.model.ListEderedBranches;
import cz.quatano.trc.api.model.ReqBranchId;
import cz.quatano.trc.dialog.SimpleAlertDialogFragment;
import cz.quatano.trc.fragment.base.BaseAdminFragment;

import java.util.ArrayList;

/**
 * Screen for ordering a new card at a selected branch.
 * <p>
 * Extends {@link BaseAdminFragment}
 */
public class PaybackNewCard extends BaseAdminFragment {

    @BindView(R.id.payback_admin_listView) ListView mListView;

    @BindView(R.id.payback_order_button) Button mOrderButton;

    /**
     * Starts empty in onViewCreated and is refilled with the branches from each branch-list
     * result.
     */
    private PaybackNewCardAdapter adapter;

    /**
     * -1 means no branch chosen yet; the same instance is handed to RbNewOrderTask when the order
     * button is pressed.
     */
    private ReqBranchId branchId = new ReqBranchId(-1);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.title_order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payback_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Starts with an empty list so the ListView has an adapter before the branch request
        // returns.
        adapter = new PaybackNewCardAdapter(getContext(), new ArrayList<EdenredBranch>());
        mListView.setAdapter(adapter);
        // Single choice keeps one row checked, matching the one branch id stored in the click
        // handler.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position goes into arguments so updateOrderButton can enable the order button.
                // The branch id comes from the adapter item at that position and is kept there as well.
                getArguments().putInt("selected", position);
                // For example, clicking row 2 whose branch id is 57 leaves branchId at 57 and the
                // arguments holding selected=2 and branchID=57.
                branchId.setBranchID(adapter.getItem(position).getId());
                getArguments().putLong("branchID", branchId.getBranchID());
                // This only re-evaluates the order button's enabled state.
                updateOrderButton();
            }
        });

        // Sets the branch and the initial button state from any selection already held in arguments.
        branchId.setBranchID(getArguments().getLong("branchID", -1));
        // With no stored 'selected' value the button starts disabled.
        updateOrderButton();

        // load the branch list
        new RbBranchesTask().start();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.payback_order_button)
    public void onNextClicked() {
        // Disabled before the request starts so further taps do not start more order requests.
        mOrderButton.setEnabled(false);

        (new RbNewOrderTask(branchId)).start();
    }

    private void updateOrderButton() {
        // -1 is the default when no row has been clicked and stored in the arguments.
        int selected = getArguments().getInt("selected", -1);
        mOrderButton.setEnabled(selected != -1);
    }

    @Subscribe
    public void onResult(BaseApiTask.ApiTaskKey key) {
        // Both tasks are built with id 0, so the task class in the key is what tells the two
        // results apart.
        if (key.equals(RbBranchesTask.class, 0)) {
            Bundle result = BaseApiTask.retrieveResult(key);

            // A null bundle or one without 'data' goes to handleErrorBundle.
            if (null != result && result.containsKey("data")) {
                ListEderedBranches branchList = result.getParcelable("data");
                // The list is stored in the arguments and read back, and the adapter is refreshed
                // only when that list and its branches are non-null.
                getArguments().putParcelable("data", branchList);
                ListEderedBranches storedList = getArguments().getParcelable("data");
                if (storedList != null && storedList.getBranches() != null) {
                    adapter.clear();
                    adapter.addAll(storedList.getBranches());
                    adapter.notifyDataSetChanged();
                }
            } else {
                handleErrorBundle(result);
            }
        }

        if (key.equals(RbNewOrderTask.class, 0)) {
            Bundle result = BaseApiTask.retrieveResult(key);

            if (null != result && result.containsKey("data")) {
                CardOrder cardOrder = result.getParcelable("data");
                getArguments().putParcelable("data", cardOrder);

                // The dialog and finishIfUnavailable run only when the order carries a temporary
                // serial; otherwise the screen stays as it is with the button still disabled.
                if (null != cardOrder && (null != cardOrder.getTemporarySerial())) {
                    new SimpleAlertDialogFragment()
                            .setMessageRes(R.string.new_order_confirmation)
                            .setPositiveRes(R.string.back)
                            .show(getFragmentManager());
                    finishIfUnavailable();
                }
            } else {
                handleErrorBundle(result);
            }
        }
    }

    /**
     * Background task that posts the card order with the admin token, a fresh nonce and the branch
     * id passed as the options object.
     */
    private static class RbNewOrderTask extends BaseApiTask {
        protected RbNewOrderTask(ReqBranchId branchId) {
            super(0, branchId);
        }

        @Override
        protected void loadInBackground(Object options, Bundle result) {
            // Options is the ReqBranchId given to the constructor.
            ReqBranchId branchId = (ReqBranchId) options;
            long nonce = newNonce();

            CardOrder cardOrder = getServer().postCardOrder(App.getInstance().adminLogin.getAdminToken(), nonce, branchId);
            result.putParcelable("data", cardOrder);
        }
    }

    /**
     * Background task that fetches the branch list with the admin token and a fresh nonce; it
     * passes no options.
     */
    private static class RbBranchesTask extends BaseApiTask {

        private RbBranchesTask() {
            super(0);
        }

        @Override
        protected void loadInBackground(Object options, Bundle result) {
            long nonce = newNonce();

            ListEderedBranches ederedBranches = getServer().getEdenredBranchList(App.getInstance().adminLogin.getAdminToken(), nonce);
            // Stored under 'data', the key onResult checks for.
            result.putParcelable("data", ederedBranches);
        }
    }
}
