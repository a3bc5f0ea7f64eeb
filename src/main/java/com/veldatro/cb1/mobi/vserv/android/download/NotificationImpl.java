/*
 * Strategy interface that turns a NotificationBuilder's fields into a platform Notification for
 * one range of API levels.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;

interface NotificationImpl {
	  Notification buildNotification(NotificationBuilder param);
}
