/*
 * Sets the BaseFragmentActivity watermark and ad bar fields from views found by id in the inflated
 * layout, leaving a field null when its view is absent, and clears both fields again on unbind.
 */
package cz.quatano.trc.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class BaseFragmentActivity_ViewBinding implements Unbinder {

	private BaseFragmentActivity target;

    public BaseFragmentActivity_ViewBinding(BaseFragmentActivity target, View source) {
    	this.target = target;

        // The string passed with each lookup only names the field in the error that Utils raises
        // when a found view has the wrong type.
        target.mWatermark = Utils.findOptionalViewAsType(source, R.id.activity_content_watermark, "field 'mWatermark'", ImageView.class);
        target.mAdBar = Utils.findOptionalViewAsType(source, R.id.activity_content_adbar, "field 'mAdBar'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BaseFragmentActivity target = this.target;
        // target is set to null on the first unbind, so any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWatermark = null;
        target.mAdBar = null;
    }
}
