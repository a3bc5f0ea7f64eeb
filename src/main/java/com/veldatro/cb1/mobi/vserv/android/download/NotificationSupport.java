/*
 * Chooses the NotificationImpl once, when the class is first loaded, and exposes it in a static
 * field that NotificationBuilder.build() uses.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.os.Build;

public final class NotificationSupport {
	// implementation chosen by the running API level
	static NotificationImpl impl;

	static {
		// Levels are checked from newest down, so the first match wins. Below Honeycomb, the
		// setLatestEventInfo path is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			impl = new BuilderNotificationImpl();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			impl = new JellyBeanNotificationImpl();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			impl = new HoneycombNotificationImpl();
		} else {
			impl = new LegacyNotificationImpl();
		}
	}
}
