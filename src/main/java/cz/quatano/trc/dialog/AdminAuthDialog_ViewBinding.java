/*
 * ButterKnife binding for AdminAuthDialog. It fills the password field, the progress bar and the
 * password layout from the content view. The layout is looked up as a plain View because its field
 * is typed View. unbind sets all three fields to null, and a second call throws
 * IllegalStateException.
 */
package cz.quatano.trc.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AdminAuthDialog_ViewBinding implements Unbinder
{
	private AdminAuthDialog target;

	public AdminAuthDialog_ViewBinding(AdminAuthDialog target, View source)
	{
		this.target = target;

		target.mPassLayout = Utils.findRequiredView(source, R.id.passLayout, "field 'mPassLayout'");
		target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
		target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
	}

	public void unbind()
	{
		AdminAuthDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mPassLayout = null;
		target.mPassword = null;
		target.mProgress = null;
	}
}
