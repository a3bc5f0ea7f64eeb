/*
 * Builds the notification through NotificationBuilderHelper from the builder's title, text, intent
 * and progress values, leaving content info, ticker view, large icon, priority and sub text empty.
 * Each entry in actions adds one action with icon 0 and no title or intent; the entries are only
 * counted.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;

import java.util.Iterator;

final class BuilderNotificationImpl implements NotificationImpl {
	public final Notification buildNotification(NotificationBuilder builder) {
		NotificationBuilderHelper helper = new NotificationBuilderHelper(builder.context,
				builder.notification, builder.contentTitle, builder.contentText, null, null, 0,
				builder.contentIntent, null, null, builder.progressMax, builder.progress,
				builder.indeterminate, false, 0, null);

		Iterator<Object> iterator = builder.actions.iterator();

		while (true) {

			if (!iterator.hasNext()) {
				return helper.build();
			}
			iterator.next();
			helper.addAction(0, null, null);
		}
	}
}
