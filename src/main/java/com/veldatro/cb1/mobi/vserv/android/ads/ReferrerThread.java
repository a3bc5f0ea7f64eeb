/*
 * On a background thread, constructs a VservInstallReceiver for the context and then processes the
 * referrer URL saved under "referrerUrl". The URL is null when none was stored.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.content.Context;

class ReferrerThread extends Thread{

	private final Context context;

	ReferrerThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		new VservInstallReceiver(context);
		String url = VservTrackingManager.preferences.getString("referrerUrl", null);
		VservInstallReceiver.processReferrer(url);
	}
	

}
