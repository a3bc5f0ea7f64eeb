package com.veldatro.cb1.mobi.vserv.android.download;

import android.app.Notification;

final class LegacyNotificationImpl implements NotificationImpl {
  @SuppressWarnings("deprecation")
  public final Notification buildNotification(NotificationBuilder n)
  {
    Notification notification = n.notification;
    notification.setLatestEventInfo(n.context, n.contentTitle, n.contentText, n.contentIntent);
    return notification;
  }
}
