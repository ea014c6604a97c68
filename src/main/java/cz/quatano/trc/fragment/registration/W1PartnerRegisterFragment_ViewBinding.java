/*
 * Extends the wizard base binding. After the base constructor runs, it binds the progress view,
 * the three text fields and the call button, and routes call-button clicks to onCallClick with the
 * clicked view passed as a Button. unbind clears this class's fields and the listener first, then
 * calls the base unbind. A second call throws IllegalStateException.
 */
package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.BaseWizardFragment_ViewBinding;

public class W1PartnerRegisterFragment_ViewBinding extends BaseWizardFragment_ViewBinding
{
	private W1PartnerRegisterFragment fragment;

	public W1PartnerRegisterFragment_ViewBinding(
		W1PartnerRegisterFragment fragment, View view)
	{
		super(fragment, view);
		this.fragment = fragment;
		// Bound as a plain View with no cast, which matches the field's declared type.
		fragment.mProgressbar = Utils.findRequiredView(view, R.id.progress, "field 'mProgressbar'");
		fragment.mIco = Utils.findRequiredViewAsType(view, R.id.ico, "field 'mIco'", EditText.class);
		fragment.mPartnerCode = Utils.findRequiredViewAsType(view, R.id.partner_code, "field 'mPartnerCode'", EditText.class);
		fragment.mPartnerPin = Utils.findRequiredViewAsType(view, R.id.partner_pin, "field 'mPartnerPin'", EditText.class);
		View view1 = Utils.findRequiredView(view, R.id.call_button, "method 'onCallClick'");
		callButtonView = view1;
		view1.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public final void doClick(View p0)
			{
				// castParam checks that the clicked view is a Button before onCallClick receives
				// it.
				fragment.onCallClick(Utils.castParam(p0, "doClick", 0, "onCallClick", 0, Button.class));
			}
		});
	}

	private View callButtonView;

	@Override
	public void unbind()
	{
		W1PartnerRegisterFragment fragment = this.fragment;
		if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
		this.fragment = null;

		fragment.mProgressbar = null;
		fragment.mIco = null;
		fragment.mPartnerCode = null;
		fragment.mPartnerPin = null;

		callButtonView.setOnClickListener(null);
		callButtonView = null;

		// The base unbind runs last, after this class's own fields and listener are released.
		super.unbind();
	}
}
