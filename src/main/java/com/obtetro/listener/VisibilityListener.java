/*
 * Two no-argument callbacks, onShow and onHide, for implementers to handle.
 */
package com.obtetro.listener;

/**
 * interface
 *
 */
public interface VisibilityListener {
	void onShow();
	void onHide();
}
