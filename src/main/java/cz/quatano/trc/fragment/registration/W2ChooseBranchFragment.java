package cz.quatano.trc.fragment.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;

import cz.quatano.trc.R;
import cz.quatano.trc.activity.base.BaseFragmentActivity;
import cz.quatano.trc.adapter.BranchAdapter;
import cz.quatano.trc.api.model.Branch;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.fragment.base.BaseWizardFragment;
import cz.mibebex.intent.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Second registration step. It lists the branches returned by the first step and lets the user
 * pick one.
 */
public class W2ChooseBranchFragment
	extends BaseWizardFragment
{
	@BindView(android.R.id.list)
	ListView mListView;
	private List<Branch> branches = new ArrayList<Branch>();
	private BranchAdapter adapter;

	/*
	 * #############################################
	 * ################## Constructor helper #######
	 * #############################################
	 */
	/**
	 * Creates the fragment with its arguments
	 */
	public static W2ChooseBranchFragment newInstance(Bundle result, ReqRegister reqData)
	{
		W2ChooseBranchFragment newInstance = new W2ChooseBranchFragment();
		newInstance.setArguments(result);
		newInstance.getArguments().putParcelable("regData", reqData);
		return newInstance;
	}

	/*
	 * #############################################
	 * ##################### Activity lifecycle ###
	 * #############################################
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.wizard_title_branch);

		// Create adapter for branches
		ArrayList<Branch> data = getArguments().getParcelableArrayList("data");
		// The arguments must hold the branch list under "data". A missing list makes addAll fail with a null
		// argument.
		branches.addAll(data);
		adapter = new BranchAdapter(getActivity(), branches);
	}

	@Override
	public final View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_w2_branch, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Add footer with call button
		View footer = LayoutInflater.from(getActivity())
			.inflate(R.layout.footer_call, mListView, false);
		footer.findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Uses the same digits-and-plus filtering as the call button of the first step.
				IntentUtil.dial(getActivity(), ((Button) v).getText().toString().replaceAll("[^0-9+]", ""));
			}
		});
		// The footer is not selectable, so tapping it never fires the item listener or stores
		// "selected".
		mListView.addFooterView(footer, null, false);

		// Attach adapter
		mListView.setAdapter(adapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// With the footer after all items, position is always a valid branches index. It
				// is stored in the arguments so the choice is kept.
				getArguments().putInt("selected", position);
				updateNextButton();
			}
		});
		// Runs once at start so Next reflects a selection already stored in the arguments.
		updateNextButton();
	}

	/*
	 * #############################################
	 * ###################### Navigation ###########
	 * #############################################
	 */
	@Override
	public void onNextClick()
	{
		super.onNextClick();

		// Forward user to login or registration of the selected branch
		Branch branch = branches.get(getArguments().getInt("selected"));
		// Admin branches go to password login. All others go to branch registration.
		if (branch.isAdmin())
		{
			((BaseFragmentActivity) getActivity()).replaceFragment(
				W3LoginFragment.newInstance(branch, getRegData()),
				true, false);
		}
		else
		{
			((BaseFragmentActivity) getActivity()).replaceFragment(
				W3RegisterFragment.newInstance(branch, getRegData()),
				true, false);
		}
	}

	/**
	 * Called to update states of all view relation
	 */
	private void updateNextButton()
	{
		// Get current selected index
		int index = getArguments().getInt("selected", -1);

		// Set view state
		mNextButton.setEnabled(index != -1);
	}

}
