package com.veldatro.cb1.mobi.vserv.android.download;

import android.os.Build;

public final class NotificationSupport {
	// implementation chosen by the running API level
	static NotificationImpl impl;

	static {
		if (Build.VERSION.SDK_INT >= 16) {
			impl = new BuilderNotificationImpl();
		} else if (Build.VERSION.SDK_INT >= 14) {
			impl = new JellyBeanNotificationImpl();
		} else if (Build.VERSION.SDK_INT >= 11) {
			impl = new HoneycombNotificationImpl();
		} else {
			impl = new LegacyNotificationImpl();
		}
	}
}
