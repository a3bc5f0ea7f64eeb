/*
 * Dispatches on the broadcast's action and ignores any other action. A registration answer with an
 * error extra is logged and leaves both id fields as they were, while a good one sets them before
 * the upload thread starts. A message first raises PushNotificationActivity.isPushRecd, then posts
 * the notification whose tap carries the payload back.
 */
package com.nornelor.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nornelor.pn.PushNotificationActivity;

/**
 * Takes the push service's answers: the registration id, which is kept and uploaded with the
 * device details off the main thread, and push messages, which are posted as a notification that
 * opens PushNotificationActivity with the payload.
 */
public class C2DMReceiver extends BroadcastReceiver {

	/**
	 * Only REGID is written by this receiver, from the registration answer; being static, it
	 * outlives the receiver instance.
	 */
	public static String IMEI, MANUF, MODEL, OSVER, SDKVER, APPVER, REGID;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				Log.e("C2DMReceiver", "Registration failed: " + error);
				return;
			}
			REGID = intent.getStringExtra("registration_id");
			PushNotificationActivity.PN_REG_ID = REGID;
			Log.i("C2DMReceiver", "Registration id " + REGID);
			// onReceive runs on the main thread, so the upload gets a thread of its own and the
			// receiver returns at once.
			new Thread(new Runnable() {
				public void run() {
					C2DMRegister.updateServerWithDeviceData();
				}
			}).start();
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String payload = intent.getStringExtra("payload");
			Log.i("C2DMReceiver", "Push received: " + payload);
			PushNotificationActivity.isPushRecd = true;
			Intent open = new Intent(context, PushNotificationActivity.class)
					.putExtra("push", true).putExtra("payload", payload)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The text is the payload up to its first '*', so "Hello*1*a*b*c*u*42" shows "Hello";
			// the star is escaped because split takes a regex. Id 1 with FLAG_UPDATE_CURRENT means
			// a newer push replaces the shown notification and the payload its tap delivers.
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
					.setContentText(payload == null ? null : payload.split("\\*")[0])
					.setContentIntent(PendingIntent.getActivity(context, 0, open,
							PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(1, notification);
		}
	}
}
