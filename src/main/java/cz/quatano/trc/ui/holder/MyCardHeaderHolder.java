/*
 * Row holder for a card header: the constructor binds the title and description text views through
 * ButterKnife, so callers can set their text directly on the public fields.
 */
package cz.quatano.trc.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.ui.holder.base.BaseHolder;

public class MyCardHeaderHolder extends BaseHolder {

	@BindView(R.id.title)
	public TextView mTitle;

	@BindView(R.id.description)
	public TextView mDescription;

	public MyCardHeaderHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}
}
