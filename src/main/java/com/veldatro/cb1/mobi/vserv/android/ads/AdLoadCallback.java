/*
 * The outcomes of VservManager.loadAd: an ad, an empty answer, or a failed request.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

public interface AdLoadCallback {

	void onLoadSuccess(VservAd ad);

	void onNoFill();

	void onLoadFailure();
}
