/*
 * Adapts view-based load events to AdLoadCallback: failure and no-fill pass straight through,
 * while a successful load drops the view and reports a new VservAd carrying only the stored ad id.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.view.View;

final class AdLoadCallbackAdapter implements IAddCallback {
	private final String adId;

	private final AdLoadCallback callback;

	AdLoadCallbackAdapter(VservManager manager, String adId, AdLoadCallback callback) {
		this.adId = adId;
		this.callback = callback;
	}

	@Override
	public void onLoadFailure() {
		callback.onLoadFailure();
	}

	@Override
	public void onLoadSuccess(View view) {
		VservAd ad = new VservAd();
		ad.adId = adId;
		callback.onLoadSuccess(ad);
	}

	@Override
	public void onNoFill() {
		callback.onNoFill();
	}

	@Override
	public void showProgressBar() {
	}
}
