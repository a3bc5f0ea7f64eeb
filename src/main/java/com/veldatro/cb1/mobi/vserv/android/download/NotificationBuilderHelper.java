/*
 * Wraps a Notification.Builder that is configured completely in the constructor from a template
 * Notification and explicit values; afterwards only addAction and build are available. Flag bits
 * in the template become the builder's boolean setters; for example, flags containing
 * FLAG_ONGOING_EVENT give setOngoing(true). It calls newer builder methods such as setPriority,
 * addAction and build, hence the suppressed NewApi check. NotificationSupport reaches it only
 * through BuilderNotificationImpl on Jelly Bean and later.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

@SuppressLint("NewApi")
final class NotificationBuilderHelper {
	private Notification.Builder builder;

	/**
	 * Argument order matters: progressMax comes before progress, matching setProgress(max,
	 * progress, indeterminate). Null ticker view, content info, sub text or large icon leaves that
	 * part empty.
	 */
	public NotificationBuilderHelper(Context context, Notification notification, CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent, Bitmap largeIcon, int progressMax, int progress, boolean indeterminate, boolean usesChronometer, int priority, CharSequence subText) {
		this.builder = new Notification.Builder(context)
				.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
				.setContent(notification.contentView)
				.setTicker(notification.tickerText, tickerView)
				.setSound(notification.sound, notification.audioStreamType)
				.setVibrate(notification.vibrate)
				.setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
				.setOngoing((Notification.FLAG_ONGOING_EVENT & notification.flags) != 0)
				.setOnlyAlertOnce((Notification.FLAG_ONLY_ALERT_ONCE & notification.flags) != 0)
				.setAutoCancel((Notification.FLAG_AUTO_CANCEL & notification.flags) != 0)
				.setDefaults(notification.defaults)
				.setContentTitle(contentTitle)
				.setContentText(contentText).setSubText(subText)
				.setContentInfo(contentInfo)
				.setContentIntent(contentIntent)
				.setDeleteIntent(notification.deleteIntent)
				.setFullScreenIntent(fullScreenIntent, (Notification.FLAG_HIGH_PRIORITY & notification.flags) != 0)
				.setLargeIcon(largeIcon).setNumber(number)
				
				.setUsesChronometer(usesChronometer).setPriority(priority)
				.setProgress(progressMax, progress, indeterminate);
	}

	public final Notification build() {
		return builder.build();
	}

	public final void addAction(int icon, CharSequence title, PendingIntent intent) {
		builder.addAction(icon, title, intent);
	}
}
