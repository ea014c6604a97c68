/*
 * Lists the waiters from the global cache at once and then from the server, and opens add and edit
 * screens whose results replace the list. onCreate fills the shared waiters list and builds the
 * adapter on it, and onViewCreated adds the footer button, wires the clicks and starts
 * WaitersListTask. The task's result reaches onResult over the bus, or is re-posted in onResume if
 * it was stored while the fragment was paused. saveWaiters writes each list to both App and the
 * adapter's list, and a returned add or edit result drops stored task results before saving and
 * fetching again.
 */
package cz.quatano.trc.fragment.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.activity.RotationEnabledActivity;
import cz.quatano.trc.adapter.WaiterAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.fragment.base.BaseAdminFragment;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.waiters.WaiterAddFragment;
import cz.quatano.trc.fragment.waiters.WaiterEditFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Admin waiter listing. Adding and editing run in WaiterAddFragment and WaiterEditFragment, which
 * return the server's updated list as the activity result.
 */
public class AdminWaitersFragment extends BaseAdminFragment implements BaseFragment.InfoButton {

    /**
     * Found in the inflated footer rather than bound, because the footer is not part of the
     * fragment's layout; it is set in onViewCreated.
     */
    View footerAddButton;
    @BindView(android.R.id.list)
    ListView mListView;
    /**
     * Created in onCreate, before any view exists, so the same adapter serves every view the
     * fragment creates.
     */
    private WaiterAdapter adapter;
    /**
     * The adapter is built on this list instance, so the list is refilled in place and never
     * reassigned.
     */
    private List<Waiter> waiters = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_waiters);

        // Shows the cached waiters at once; the fetch started in onViewCreated replaces them.
        if (App.getInstance().waiters != null) {
            waiters.addAll(App.getInstance().waiters);
        }

        adapter = new WaiterAdapter(getActivity(), waiters);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_waiters, parent, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer holds the add button; it is not selectable, so only the button reacts.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_add_waiter,
                mListView, false);
        footerAddButton = footerView.findViewById(R.id.add_button);
        mListView.addFooterView(footerView, null, false);

        // The footer is added before setAdapter, which older platform versions require.
        mListView.setAdapter(adapter);
        // On waiter click, open edit window
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Because of the footer, the view's adapter wraps ours, so the item is taken from
                // it by position.
                Waiter waiter = (Waiter) adapterView.getAdapter().getItem(i);
                Intent edit = RotationEnabledActivity.newFragmentIntent(getActivity(), WaiterEditFragment.class,
                        WaiterEditFragment.newArguments(waiter, getPass(), new Bundle()));
                // Edit uses request code 1 and add uses 0, but onActivityResult treats both alike.
                startActivityForResult(edit, 1);
            }
        });

        footerAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent add = RotationEnabledActivity.newFragmentIntent(getActivity(), WaiterAddFragment.class,
                        WaiterAddFragment.withPass(getPass(), new Bundle()));
                startActivityForResult(add, 0);
            }
        });

        // Runs on every view creation, so coming back from the back stack also refreshes the list.
        fetchWaiters();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-posts a result stored while the fragment was paused; onResult accepts it only for id
        // 0, the id every WaitersListTask is built with.
        BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(WaitersListTask.class));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Add (0) and edit (1) both return the whole updated list under "data".
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("data")) {
                // Stored results of an earlier fetch are dropped, so a stale list cannot be
                // re-posted over the one just returned.
                BaseApiTask.clearAllResults(WaitersListTask.class);
                saveWaiters(data.<Waiter>getParcelableArrayListExtra("data"));
                fetchWaiters();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the waiters in the global cache and updates the list.
     */
    private void saveWaiters(List<Waiter> loaded) {
        // loaded must not be null, as addAll would throw; an empty list clears both the cache and
        // the screen.
        App.getInstance().setWaiters(loaded);
        waiters.clear();
        waiters.addAll(loaded);
        adapter.notifyDataSetChanged();
    }

    /**
     * Static because the task does not touch the fragment; its result comes back only over the
     * bus.
     */
    private static void fetchWaiters() {
        new WaitersListTask().start();
    }

    @Subscribe
    public void onResult(BaseApiTask.ApiTaskKey key) {
        // Keys of other tasks are ignored; only a WaitersListTask with id 0 is handled.
        if (key.equals(WaitersListTask.class, 0L)) {
            Bundle data = WaitersListTask.retrieveResult(key);
            if (data != null && data.containsKey("data")) {
                saveWaiters(data.<Waiter>getParcelableArrayList("data"));
            } else {
                // Also reached with a null bundle when no result is stored for the key.
                handleErrorBundle(data);
            }
        }
    }

    @Override
    public final int getInfoId() {
        return R.string.info_waiters;
    }

    /**
     * Task to fetch waiters
     */
    private static class WaitersListTask extends BaseApiTask {

        protected WaitersListTask() {
            super(0L);
        }

        @Override
        protected void loadInBackground(Object what, Bundle data) {
            // Uses the device login's token, and the list is copied into an ArrayList because that
            // is the only list type the Bundle accepts.
            List<Waiter> waiters = getServer().waiters(App.getInstance().deviceLogin.getToken());
            data.putParcelableArrayList("data", new ArrayList<>(waiters));
        }
    }
}
