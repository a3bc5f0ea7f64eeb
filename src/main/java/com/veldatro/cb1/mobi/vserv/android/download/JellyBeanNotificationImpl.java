/*
 * Copies the template notification's time, icon, content view, ticker, sound, vibration, lights,
 * defaults and delete intent into a Notification.Builder, along with the builder's title, text and
 * content intent. Unlike the Honeycomb variant, it also applies progressMax, progress and
 * indeterminate through setProgress, so a progress bar can be drawn. Flag bits map to booleans;
 * for example, FLAG_ONGOING_EVENT in flags gives setOngoing(true). The result comes from
 * getNotification().
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;
import android.graphics.Bitmap;

final class JellyBeanNotificationImpl implements NotificationImpl {
	public final Notification buildNotification(NotificationBuilder builder) {
		return new Notification.Builder(builder.context)
				.setWhen(builder.notification.when)
				.setSmallIcon(builder.notification.icon,
						builder.notification.iconLevel)
				.setContent(builder.notification.contentView)
				.setTicker(builder.notification.tickerText, null)
				.setSound(builder.notification.sound,
						builder.notification.audioStreamType)
				.setVibrate(builder.notification.vibrate)
				.setLights(
						builder.notification.ledARGB,
						builder.notification.ledOnMS,
						builder.notification.ledOffMS)
				.setOngoing((Notification.FLAG_ONGOING_EVENT & builder.notification.flags) != 0)
				.setOnlyAlertOnce((Notification.FLAG_ONLY_ALERT_ONCE & builder.notification.flags) != 0)
				.setAutoCancel((Notification.FLAG_AUTO_CANCEL & builder.notification.flags) != 0)
				.setDefaults(builder.notification.defaults)
				.setContentTitle(builder.contentTitle)
				.setContentText(builder.contentText).setContentInfo(null)
				.setContentIntent(builder.contentIntent)
				.setDeleteIntent(builder.notification.deleteIntent)
				.setFullScreenIntent(null, (Notification.FLAG_HIGH_PRIORITY & builder.notification.flags) != 0)
				.setLargeIcon((Bitmap) null).setNumber(0)
				.setProgress(builder.progressMax, builder.progress, builder.indeterminate)
				.getNotification();
	}
}
