package cz.quatano.trc.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quatano.trc.R;
import cz.quatano.trc.ui.holder.base.BaseHolder;

/**
 * Holder for a place row. The constructor only binds the two text views; branchId and index are
 * left for the caller to set.
 */
public class PlaceHolder extends BaseHolder {

	public long branchId;
	public int index;
	@BindView(R.id.place_address)
	public TextView mPlaceAddress;
	@BindView(R.id.place_name)
	public TextView mPlaceName;
	private Listener listener = null;

	public PlaceHolder(View itemView) {
		super(itemView);

		ButterKnife.bind(this, itemView);
	}

	public interface Listener {
	}

}
