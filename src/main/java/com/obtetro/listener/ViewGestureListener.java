package com.obtetro.listener;

import android.view.View;

/**
 * callback listener for view
 *
 */
public interface ViewGestureListener {

	public void onViewSelected(View view);

	/**
	 * dx and dy are the scroll deltas reported for view.
	 */
	public void onViewScroll(int type, float dx, float dy, View view);

}
