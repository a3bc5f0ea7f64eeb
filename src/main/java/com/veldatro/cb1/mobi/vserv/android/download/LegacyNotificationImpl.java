/*
 * Fills the builder's own Notification in place with setLatestEventInfo and returns that same
 * object, so repeated builds update one instance. Progress fields are ignored.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;

final class LegacyNotificationImpl implements NotificationImpl {
  @SuppressWarnings("deprecation")
  public final Notification buildNotification(NotificationBuilder builder)
  {
    Notification notification = builder.notification;
    notification.setLatestEventInfo(builder.context, builder.contentTitle, builder.contentText, builder.contentIntent);
    return notification;
  }
}
