/*
 * Plain View built from a Context alone. It adds no behaviour to View.
 */
package cz.quatano.trc.ui.widget;

import android.content.Context;
import android.view.View;

public class DummyView extends View {

	public DummyView(Context context) {
		super(context);
	}
}
