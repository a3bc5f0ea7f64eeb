/*
 * Drives PushNotificationActivity and C2DMReceiver under Robolectric, with a RecordingServer whose
 * recorded requests the tests wait for. setUp fixes ANDROID_ID so the device id in every URL is
 * known. Acknowledgements go to ACK with pid, flag and gid appended, and device uploads go to
 * enterDetailsAndroid.php.
 */
package com.nornelor.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.nornelor.game.C2DMReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationActivityTest {

	private static final String DEVICE_ID = "5f3a9c2e7b1d4e60";
	private static final String REG_ID = "APA91-123456789012-com.nornelor.game";
	private static final String ACK = "http://global.pushserver.example/game-demo/enterNotifyPushAndroid.php?imi="
			+ DEVICE_ID;

	private Application app;
	private RecordingServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		server = new RecordingServer();
		// Both fields are static and survive from one test to the next, so each test starts with
		// no id and no pending push.
		PushNotificationActivity.PN_REG_ID = "";
		PushNotificationActivity.isPushRecd = false;
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private ActivityController<PushNotificationActivity> launch(Intent intent) {
		// setup() takes the activity through create, start and resume, so its startup work has
		// begun when this returns.
		return Robolectric.buildActivity(PushNotificationActivity.class, intent).setup();
	}

	private static Intent tap(String payload) {
		return new Intent().putExtra("push", true).putExtra("payload", payload);
	}

	@Test
	public void launchReadsMetaDataSetsUpTheSdkAndRegisters() {
		launch(null);
		assertEquals("game-demo", PushNotificationActivity.appId);
		assertTrue(ShadowLog.getLogsForTag("PopUtils").get(0).msg.startsWith("set up"));
		assertEquals(1, ShadowLog.getLogsForTag("SDKUtils").size());
		// The registration answer is the first recorded broadcast, and it carries REG_ID as
		// registration_id.
		Intent registration = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertEquals(REG_ID, registration.getStringExtra("registration_id"));
	}

	@Test
	public void registrationKeepsTheIdAndUploadsTheDevice() throws Exception {
		launch(null);
		// The upload runs on C2DMReceiver's own thread, so the test waits for its request before
		// reading the ids.
		String upload = server.await("enterDetailsAndroid.php");
		assertEquals(REG_ID, C2DMReceiver.REGID);
		assertEquals(REG_ID, PushNotificationActivity.PN_REG_ID);
		// The trailing space after gid=1 ends the URL in the recorded request line, so no further
		// parameters may follow.
		assertTrue(upload, upload.startsWith("GET http://global.pushserver.example/game-demo/"
				+ "enterDetailsAndroid.php?app=1.0&dev=robolectric&os=15&reg=" + REG_ID + "&imi=" + DEVICE_ID
				+ "&manf=robolectric&sdk=35&lan=en_US&gid=1 "));
	}

	@Test
	public void registrationErrorKeepsNoId() {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(app.getPackageName()).putExtra("error", "INVALID_SENDER"));
		// The broadcast is delivered only when the main looper runs, so the assertions follow the
		// idle.
		ShadowLooper.idleMainLooper();
		// PN_REG_ID keeps its setUp value, because the receiver returns before storing an id.
		assertEquals("", PushNotificationActivity.PN_REG_ID);
		assertEquals("Registration failed: INVALID_SENDER", ShadowLog.getLogsForTag("C2DMReceiver").get(0).msg);
	}

	@Test
	public void pushMessagePostsANotificationThatOpensTheActivity() {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(app.getPackageName()).putExtra("payload", "Hello*1*a*b*c*u*42"));
		ShadowLooper.idleMainLooper();
		assertTrue(PushNotificationActivity.isPushRecd);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The title is the application label.
		assertEquals("Nornelor Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushNotificationActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("push", false));
		assertEquals("Hello*1*a*b*c*u*42", open.getStringExtra("payload"));
	}

	@Test
	public void tapOnCreateSendsTheAcknowledgement() throws Exception {
		// isPushRecd is raised as the receiver would raise it, because the tap is made without a
		// broadcast.
		PushNotificationActivity.isPushRecd = true;
		launch(tap("Hello*1*a*b*c*http://x.example/*42"));
		// pid=42 is the payload's last field; once the ack is sent, isPushRecd must be cleared.
		server.await(ACK + "&pid=42&flag=1&gid=1 ");
		assertFalse(PushNotificationActivity.isPushRecd);
	}

	@Test
	public void tapOnARunningActivityAcknowledgesOnlyAFlaggedPushWithAPayload() throws Exception {
		// Three taps on the running activity: one with isPushRecd false, one with no payload, and
		// one flagged with pid 7. Only the last may be acknowledged, which the count of ack
		// requests checks.
		ActivityController<PushNotificationActivity> controller = launch(null);
		controller.newIntent(tap("Hello*1*a*b*c*u*5"));
		PushNotificationActivity.isPushRecd = true;
		// A tap without a payload still clears isPushRecd.
		controller.newIntent(tap(null));
		assertFalse(PushNotificationActivity.isPushRecd);
		PushNotificationActivity.isPushRecd = true;
		controller.newIntent(tap("Hello*1*a*b*c*u*7"));
		server.await(ACK + "&pid=7&flag=1&gid=1 ");
		assertEquals(1, server.requests.stream().filter(r -> r.contains("enterNotifyPushAndroid")).count());
	}

	@Test
	public void anUnparsablePayloadIsNotAcknowledgedAndTheActivityRuns() throws Exception {
		PushNotificationActivity.isPushRecd = true;
		// A second field of "one" and the single-field "Hello" are the two payloads that must not
		// be acknowledged.
		ActivityController<PushNotificationActivity> controller = launch(tap("Hello*one*a*b*c*u*42"));
		PushNotificationActivity.isPushRecd = true;
		controller.newIntent(tap("Hello"));
		// The upload request is awaited so that the activity's startup requests have reached the
		// server before the ack count is taken.
		server.await("enterDetailsAndroid.php");
		assertFalse(PushNotificationActivity.isPushRecd);
		assertEquals(0, server.requests.stream().filter(r -> r.contains("enterNotifyPushAndroid")).count());
	}

	@Test
	public void gameQueriesAnswerFromTheRunningActivity() throws Exception {
		PushNotificationActivity activity = launch(null).get();
		// The id arrives from the receiver after launch, so the test polls until it is set.
		RecordingServer.waitFor(() -> !activity.GetPNREGID().isEmpty());
		assertSame(activity, PushNotificationActivity.getInstance());
		assertEquals(DEVICE_ID, activity.GetUDID());
		assertEquals(REG_ID, activity.GetPNREGID());
		assertEquals("1.0", activity.GetVersion());
	}

	@Test
	public void serverTimeIsTheDateHeaderInMillisOrTheRawHeader() throws Exception {
		// The default answer's Date header gives this millisecond count; an unparsable header such
		// as "yesterday" comes back unchanged.
		assertEquals("1767227400000", PushNotificationActivity.getServerDateTime());
		server.date = "yesterday";
		assertEquals("yesterday", PushNotificationActivity.getServerDateTime());
	}

	@Test
	public void pauseHidesAndResumeShowsThePopUpWindow() {
		ActivityController<PushNotificationActivity> controller = launch(null);
		// The last two PopUtils logs must be hide, then show.
		controller.pause().resume();
		int logs = ShadowLog.getLogsForTag("PopUtils").size();
		assertEquals("hideWindow", ShadowLog.getLogsForTag("PopUtils").get(logs - 2).msg);
		assertEquals("showWindow", ShadowLog.getLogsForTag("PopUtils").get(logs - 1).msg);
	}
}
