/*
 * Adds the branch list view on top of the wizard base binding. It clears that view on unbind
 * before handing over to the base unbind, and unbinding twice throws IllegalStateException.
 */
package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import cz.quatano.trc.fragment.base.BaseWizardFragment_ViewBinding;

public class W2ChooseBranchFragment_ViewBinding extends BaseWizardFragment_ViewBinding
{
	private W2ChooseBranchFragment fragment;

	public W2ChooseBranchFragment_ViewBinding(
		W2ChooseBranchFragment fragment, View view)
	{
		super(fragment, view);
		this.fragment = fragment;
		// Uses the framework id android.R.id.list, so the layout's list must carry that id.
		fragment.mListView = Utils.findRequiredViewAsType(view, android.R.id.list, "field 'mListView'", ListView.class);
	}

	@Override
	public void unbind()
	{
		W2ChooseBranchFragment fragment = this.fragment;
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;

		fragment.mListView = null;

		super.unbind();
	}

}
