/*
 * Holds the preferences that the referrer receiver and the sending code share.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.content.SharedPreferences;

public class VservTrackingManager {

	// opened by VservInstallReceiver(Context)
	static SharedPreferences preferences;
}
