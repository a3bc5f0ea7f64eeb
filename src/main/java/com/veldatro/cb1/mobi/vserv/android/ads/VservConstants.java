/*
 * Base URLs that requests extend by appending one value.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

public interface VservConstants {

	// the ad id is appended
	String AD_REQUEST_URL = "http://ads.veldatro.example/delivery/adapi.php?zoneid=";

	// the URL-encoded install referrer is appended
	String REFERRER_URL = "http://ads.veldatro.example/delivery/referrer.php?referrer=";
}
