/*
 * ButterKnife binding for AddCardDialog. It looks up the number field and the progress bar in the
 * inflated content view and stores them in the dialog's package-visible fields. unbind sets both
 * fields to null again, and a second call throws IllegalStateException.
 */
package cz.quatano.trc.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class AddCardDialog_ViewBinding implements Unbinder
{
	private AddCardDialog target;

	public AddCardDialog_ViewBinding(AddCardDialog target, View source)
	{
		this.target = target;

		target.mNumberField = Utils.findRequiredViewAsType(source, R.id.number_field, "field 'mNumberField'", EditText.class);
		target.mProgress = Utils.findRequiredViewAsType(source, R.id.add_card_progress, "field 'mProgress'", ProgressBar.class);
	}

	public void unbind()
	{
		AddCardDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mNumberField = null;
		target.mProgress = null;
	}
}
