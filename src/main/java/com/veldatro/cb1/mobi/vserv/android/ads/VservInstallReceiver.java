/*
 * onReceive first builds a throwaway instance whose constructor opens the shared preferences, so
 * the static field is set before it is written. The referrer is committed before
 * InstallReceiverThread starts, so it survives a failed or interrupted send.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Takes the install referrer, keeps it in the preferences and sends it; a referrer whose send
 * failed stays kept and is sent again when the library starts (ReferrerThread).
 */
public class VservInstallReceiver extends BroadcastReceiver {

	String referrerUrl;

	public VservInstallReceiver() {
	}

	VservInstallReceiver(Context context) {
		VservTrackingManager.preferences = context.getSharedPreferences("vserv_tracking",
				Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new VservInstallReceiver(context);
		referrerUrl = intent.getStringExtra("referrer");
		VservTrackingManager.preferences.edit().putString("referrerUrl", referrerUrl).commit();
		new InstallReceiverThread(this).start();
	}

	/**
	 * A null URL sends nothing. The key is removed only after a 200 answer, so any failure leaves
	 * the referrer for a later try.
	 */
	static void processReferrer(String url) {
		if (url == null) {
			return;
		}
		try {
			VservManager.httpGet(VservConstants.REFERRER_URL + URLEncoder.encode(url, "UTF-8"));
			VservTrackingManager.preferences.edit().remove("referrerUrl").commit();
		} catch (IOException e) {
			Log.w("VservInstallReceiver", "referrer not sent: " + e);
		}
	}
}
