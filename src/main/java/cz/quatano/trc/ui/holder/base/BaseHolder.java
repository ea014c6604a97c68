/*
 * Common base for the app's RecyclerView holders. It adds getColor, which resolves a colour
 * resource id to a colour value through the item view's resources.
 */
package cz.quatano.trc.ui.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder extends RecyclerView.ViewHolder {
	protected final int getColor(int resColor) {
		//noinspection deprecation
		return itemView.getResources().getColor(resColor);
	}

	public BaseHolder(View itemView) {
		super(itemView);
	}
}
