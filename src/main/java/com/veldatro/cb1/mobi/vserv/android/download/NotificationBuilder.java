/*
 * Holds the inputs for a download notification: a template Notification plus title, text, intent,
 * progress values and actions. It turns them into a Notification through NotificationSupport.impl,
 * which is chosen once when NotificationSupport loads. Fields are package-visible so
 * VservDownloader can set them directly between builds, and the setters return this for chaining.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public class NotificationBuilder {
	Context context;
	Notification notification;

	PendingIntent contentIntent;
	CharSequence contentTitle, contentText;
	int progress, progressMax;
	boolean indeterminate;

	int number;
	ArrayList actions;

	/**
	 * Leaves every field null or zero, including notification and actions, so those must be set
	 * before build() is called.
	 */
	NotificationBuilder() {
	}

	public NotificationBuilder(Context context) {
		this.actions = new ArrayList();
		this.notification = new Notification();
		this.context = context;

		// The time is stamped once at construction, so every later build reuses it.
		this.notification.when = System.currentTimeMillis();
		this.notification.audioStreamType = Notification.STREAM_DEFAULT;
		this.number = 0;
	}

	public final Notification build() {
		return NotificationSupport.impl.buildNotification(this);
	}

	public final NotificationBuilder setIcon(int icon) {
		this.notification.icon = icon;
		return this;
	}

	public final NotificationBuilder setContentIntent(PendingIntent contentIntent) {
		this.contentIntent = contentIntent;
		return this;
	}

	public final NotificationBuilder setContentTitle(CharSequence contentTitle) {
		this.contentTitle = contentTitle;
		return this;
	}

	public final NotificationBuilder setTicker(CharSequence text) {
		this.notification.tickerText = text;
		return this;
	}

}
