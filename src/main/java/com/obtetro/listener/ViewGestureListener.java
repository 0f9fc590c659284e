package com.obtetro.listener;

import android.view.View;

/**
 * callback listener for view
 *
 */
public interface ViewGestureListener {

	public void onViewSelected(View view);

	/**
	 * Called when a drag ends: x and y are the dragged view's window position, and position is
	 * its adapter position.
	 */
	public void onViewScroll(int position, float x, float y, View view);

}
