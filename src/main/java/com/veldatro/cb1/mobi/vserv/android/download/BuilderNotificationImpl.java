package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;

import java.util.Iterator;

final class BuilderNotificationImpl implements NotificationImpl {
	public final Notification buildNotification(NotificationBuilder n) {
		NotificationBuilderHelper helper = new NotificationBuilderHelper(n.context,
				n.notification, n.contentTitle, n.contentText, null, null, 0,
				n.contentIntent, null, null, n.progressMax, n.progress,
				n.indeterminate, false, 0, null);

		Iterator<Object> iterator = n.actions.iterator();

		while (true) {

			if (!iterator.hasNext()) {
				return helper.build();
			}
			Object obj = iterator.next();
			helper.addAction(0, null, null);
		}
	}
}
