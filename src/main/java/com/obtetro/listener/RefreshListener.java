/*
 * Single no-argument callback, onRefresh, passing no data to implementers.
 */
package com.obtetro.listener;

/**
 * refresh listener
 *
 */
public interface RefreshListener {
	public void onRefresh();
}
