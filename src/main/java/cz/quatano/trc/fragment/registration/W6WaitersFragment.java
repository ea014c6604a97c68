/*
 * Wizard screen listing the device's waiters, with a footer button to add a waiter and item clicks
 * to edit one; both open a separate activity and pass along the password hash from "data". The
 * list starts from the app-wide waiter cache and is then refreshed by WaitersListTask. Results
 * arrive in onResult, and saveWaiters writes each fresh list both to the cache and to the list the
 * adapter shows. When an add or edit screen returns a list, that list is saved and a new fetch
 * starts. Next shows the skip text while the list is empty and forwards the hash to W7Permissions.
 */
package cz.quatano.trc.fragment.registration;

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
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.adapter.WaiterAdapter;
import cz.quatano.trc.api.BaseApiTask;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.fragment.base.BaseFragment;
import cz.quatano.trc.fragment.base.BaseWizardFragment;
import cz.quatano.trc.fragment.waiters.WaiterAddFragment;
import cz.quatano.trc.fragment.waiters.WaiterEditFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Waiter listing
 */

public class W6WaitersFragment extends BaseWizardFragment implements BaseFragment.InfoButton, BaseFragment.NoUpButton {

  View footerAddButton;
  @BindView(android.R.id.list)
  ListView mListView;
  private WaiterAdapter adapter;
  /**
   * The adapter holds this same list instance, so the list is only cleared and refilled, never
   * reassigned.
   */
  private List<Waiter> waiters = new ArrayList<>();

  public static Bundle withData(String passHash, Bundle args) {
    args.putString("data", passHash);
    return args;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleRes(R.string.wizard_title_waiters);

    // Copy existing waiters
    if (App.getInstance().waiters != null) {
      // Copied into the local list, so clearing the local list in saveWaiters leaves the cache's
      // list untouched.
      waiters.addAll(App.getInstance().waiters);
    }

    // new adapter
    adapter = new WaiterAdapter(getActivity(), waiters);
  }

  /**
   * Update the next button text depending on whether there is any waiter
   */
  private void updateNextButtonText() {
    // Strings change
    mNextButton.setText(waiters.isEmpty() ? R.string.wizard_skip : R.string.wizard_continue);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_w6_waiters, parent, false);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Use footer to fake add button
    View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_add_waiter,
        mListView, false);
    footerAddButton = footerView.findViewById(R.id.add_button);
    // Added as non-selectable before setAdapter, so the item-click listener never receives it;
    // only its add button reacts.
    mListView.addFooterView(footerView, null, false);

    mListView.setAdapter(adapter);
    // On waiter click, open edit window
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Waiter waiter = (Waiter) adapterView.getAdapter().getItem(i);
        Intent edit = RotationEnabledActivity.newFragmentIntent(getActivity(), WaiterEditFragment.class,
            WaiterEditFragment.newArguments(waiter, getArguments().getString("data"), new Bundle()));
        // Request codes 1 (edit) and 0 (add) are not told apart in onActivityResult; both are
        // handled the same way.
        startActivityForResult(edit, 1);
      }
    });

    // OnClickListener for adding a waiter
    footerAddButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent add = RotationEnabledActivity.newFragmentIntent(getActivity(), WaiterAddFragment.class,
            WaiterAddFragment.withPass(getArguments().getString("data"), new Bundle()));
        startActivityForResult(add, 0);
      }
    });

    // Start fetching waiters
    fetchWaiters();

    // Update text on button
    updateNextButtonText();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Asks BaseApiTask to fire any result kept for WaitersListTask, so that result reaches
    // onResult after the fragment resumes.
    BaseApiTask.firePendingResult(new BaseApiTask.ApiTaskKey(WaitersListTask.class));
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Update waiter list
    if (resultCode == Activity.RESULT_OK && data != null) {
      // The returned list is shown at once, and clearing the task results keeps an older fetch
      // from overwriting it; the refetch then brings the server's version.
      if (data.hasExtra("data")) {
        // Clear results
        BaseApiTask.clearAllResults(WaitersListTask.class);
        // Store waiters (again)
        saveWaiters(data.getParcelableArrayListExtra("data"));
        // Refetch waiters
        fetchWaiters();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Stores the waiters in the global cache and updates the list.
   */
  private void saveWaiters(List<Waiter> loaded) {
    // Update global cache
    App.getInstance().setWaiters(loaded);
    waiters.clear();
    waiters.addAll(loaded);
    adapter.notifyDataSetChanged();
  }

  /**
   * Start fetching waiter task
   */
  private static void fetchWaiters() {
    new WaitersListTask().start();
  }

  /**
   * Catches waiter list api task result.
   */
  @Subscribe
  public void onResult(BaseApiTask.ApiTaskKey key) {
    // Only the waiter task with id 0 is handled; for any key, the button text is still refreshed
    // below.
    if (key.equals(WaitersListTask.class, 0L)) {
      // Got some result
      Bundle data = WaitersListTask.retrieveResult(key);
      // OK
      if (data != null && data.containsKey("data")) {
        // Always save waiters
        saveWaiters(data.getParcelableArrayList("data"));
      } else {
        // Display error to user
        handleErrorBundle(data);
      }
    }

    // Update state of the button
    updateNextButtonText();
  }

  /**
   * Hands the password hash from "data" on to W7Permissions; no waiter is required, so Next also
   * works with an empty list.
   */
  @Override
  public void onNextClick() {
    ((BaseFragmentActivity) getActivity()).replaceFragment(W7Permissions.newInstance(getArguments().getString("data")), true,
        false);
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
      // Uses the token of the current device login, so a login must exist before the fetch runs.
      List<Waiter> waiters = getServer().waiters(App.getInstance().deviceLogin.getToken());
      // Copied into an ArrayList because the bundle stores lists only as ArrayList values.
      data.putParcelableArrayList("data", new ArrayList<>(waiters));
    }
  }
}
