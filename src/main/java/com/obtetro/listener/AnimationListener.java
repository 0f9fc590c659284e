/*
 * Declares two no-argument callbacks, onAnimationStart and onAnimationEnd, for implementers.
 */
package com.obtetro.listener;

/**
 * view animation listener
 *
 */

public interface AnimationListener {
	public void onAnimationStart();
	public void onAnimationEnd();
}
