/*
 * Shows the store's terminals in a ListView and lets the admin remove one. The fetched
 * TerminalsList is kept in the fragment arguments under "data". updateTerminalViews copies it into
 * the list the adapter wraps and shows the progress bar while TerminalsTask runs. The load reports
 * through an Otto subscriber with fixed code 0, and a delete reports through
 * DeleteTerminalDialog's listener, after which the stored data is dropped and the list is fetched
 * again.
 */
package cz.quatano.trc.fragment.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import cz.quatano.trc.App;
import cz.quatano.trc.R;
import cz.quatano.trc.adapter.TerminalAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Terminal;
import cz.quatano.trc.api.model.TerminalsList;
import cz.quatano.trc.dialog.DeleteTerminalDialog;
import cz.quatano.trc.fragment.base.BaseAdminFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's terminals. A row's delete button opens DeleteTerminalDialog, which sends the delete
 * itself and reports only success, so the list is then fetched again.
 */
public class AdminTerminalsFragment extends BaseAdminFragment implements TerminalAdapter.OnItemDeleteListener,
        DeleteTerminalDialog.DialogResultListener {

    @BindView(android.R.id.list) ListView mList;
    @BindView(R.id.progress) ProgressBar mProgress;

    /**
     * Created once in onCreate rather than per view, so it outlives view recreation and is set
     * again on each new ListView in onViewCreated.
     */
    private TerminalAdapter adapter;
    /**
     * The adapter is built on this list instance, so the list is refilled in place.
     */
    private List<Terminal> terminals = new ArrayList<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_terminals);

        adapter = new TerminalAdapter(getActivity(), terminals);
        // Row delete buttons reach onItemDelete through this listener.
        adapter.deleteListener = this;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_terminals, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList.setAdapter(adapter);
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Repeat potential results
        TerminalsTask.firePendingResult(new BaseApiTask.ApiTaskKey(TerminalsTask.class));
        // The list is fetched only while the arguments hold no "data", so a resume after a
        // successful load does not fetch it again.
        if (!getArguments().containsKey("data")) {
            new TerminalsTask(getPass()).start();
        }

        // Shows the stored terminals and the progress state right away, before any result arrives.
        updateTerminalViews();
    }


    @Subscribe
    public void onApiResult(BaseApiTask.ApiTaskKey key) {
        if (key.equals(TerminalsTask.class, 0)) {
            Bundle result = TerminalsTask.retrieveResult(key);
            if (result != null && result.containsKey("data")) {
                TerminalsList data = result.getParcelable("data");
                // Only stored here; the rows change when updateTerminalViews copies the data
                // below.
                getArguments().putParcelable("data", data);
            } else {
                // A null result, or one without "data", goes to handleErrorBundle, and the stored
                // list stays as it was.
                handleErrorBundle(result);
            }

            updateTerminalViews();
        }
    }


    private void updateTerminalViews() {
        TerminalsList data = getArguments().getParcelable("data");
        boolean isRunning = TerminalsTask.isTaskRunning(TerminalsTask.class);
        mProgress.setVisibility(isRunning ? View.VISIBLE : View.GONE);

        // Clearing and refilling keep the list instance the adapter was built on; with no stored
        // data the list shows empty, as it does right after onDeleted.
        terminals.clear();
        if (data != null && data.getTerminals() != null) {
            terminals.addAll(data.getTerminals());
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public final void onItemDelete(Terminal terminal) {
        // The dialog reads both keys from its arguments and runs the delete while it is shown.
        DeleteTerminalDialog dialog = new DeleteTerminalDialog();
        dialog.getArguments().putString("terminalId", terminal.getTerminalId());
        // The dialog runs the delete itself, so it needs the current pass hash as well as the
        // terminal id.
        dialog.getArguments().putString("passHash", getPass());
        // Makes this fragment the dialog's target, the DialogResultListener that receives
        // onDeleted or onError.
        dialog.setTargetWithRequestCode(this, 0).show(getFragmentManager());
    }


    @Override
    public final void onDeleted() {
        // The delete returns no list, so the terminals are fetched again.
        getArguments().remove("data");
        new TerminalsTask(getPass()).start();
        updateTerminalViews();
    }


    @Override
    public final void onError(Bundle result) {
        // Delete errors are reported through the same path as load errors.
        handleErrorBundle(result);
    }

    // Nested classes

    private static class TerminalsTask extends BaseApiTask {

        protected TerminalsTask(String passHash) {
            // Fixed request code 0, which onApiResult matches explicitly.
            super(0, passHash);
        }


        @Override
        protected void loadInBackground(Object data, Bundle returnData) {
            String passHash = (String) data;

            // The same nonce goes to wrapPassHash and to the call, so the server receives the
            // value the wrapped hash was built with.
            long nonce = newNonce();
            TerminalsList terminals = getServer().terminalsList(App.getInstance().deviceLogin.getToken(),
                    wrapPassHash(passHash, nonce), nonce);

            // Stored under "data", the key whose presence onApiResult takes as success.
            returnData.putParcelable("data", terminals);
        }
    }
}
