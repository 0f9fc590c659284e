/*
 * Receives Firebase instance ID token refreshes, fetches the new token and logs only whether it
 * arrived, without keeping or sending it.
 */
package com.obtetro.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstaceIdService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		// 1.接收token
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		// token本身不写入日志
		Log.v("checkvo", "refreshedToken1: " + (refreshedToken != null ? "received" : "null"));
	}
}
