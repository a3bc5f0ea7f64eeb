/*
 * Port 0 lets StandInServer take any free port, and the proxy properties send every http URL the
 * app builds there, whatever host the URL names. After setup the run waits for the device upload,
 * so registration has finished before any push is sent. The push arrives as a broadcast, the
 * notification it posts is read back, and its saved content intent goes to newIntent as a tap
 * would.
 */
package com.nornelor.pn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testsupport.RecordingServer;

/**
 * Starts the app under Robolectric, its host here: the stand-in server as the push server, a
 * device id, the launcher activity, and with -Dpayload=... a push message whose notification is tapped.
 * Run with: mvn -B test -Dtest=StartApp [-Dpayload='...']
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		int port = StandInServer.start(0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
		ActivityController<PushNotificationActivity> controller =
				Robolectric.buildActivity(PushNotificationActivity.class).setup();
		awaitRequest("enterDetailsAndroid.php");

		String payload = System.getProperty("payload");
		if (payload != null) {
			// The package and category address the broadcast to this app's receiver.
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
					.setPackage(app.getPackageName()).addCategory(app.getPackageName())
					.putExtra("payload", payload));
			// Runs the receiver, which posts the notification; get(0) fails if none was posted.
			shadowOf(Looper.getMainLooper()).idle();
			NotificationManager manager =
					(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE)
					+ " / " + notification.extras.get(Notification.EXTRA_TEXT));
			controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
			// The activity's ack request shows the tap was handled before the query methods are
			// printed.
			awaitRequest("enterNotifyPushAndroid.php");

			PushNotificationActivity game = PushNotificationActivity.getInstance();
			System.out.println("GetUDID: " + game.GetUDID());
			System.out.println("GetPNREGID: " + game.GetPNREGID());
			System.out.println("GetVersion: " + game.GetVersion());
			System.out.println("getServerDateTime: " + PushNotificationActivity.getServerDateTime());
		}
	}

	/**
	 * Polls StandInServer's recorded requests until one contains part.
	 */
	private static void awaitRequest(String part) throws InterruptedException {
		RecordingServer.waitFor(() -> StandInServer.requests.stream().anyMatch(r -> r.contains(part)));
	}
}
