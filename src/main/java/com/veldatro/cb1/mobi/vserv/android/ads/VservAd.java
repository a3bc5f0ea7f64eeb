/*
 * Carries the id of an ad passed to AdLoadCallback.onLoadSuccess.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

public class VservAd {

	public String adId;
}
