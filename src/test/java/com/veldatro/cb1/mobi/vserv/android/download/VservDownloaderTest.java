/*
 * Drives VservDownloader under Robolectric against a RecordingServer that the JVM uses as its HTTP
 * proxy, so every URL here is answered locally with whatever server.body holds. Each test sets
 * that body, starts a tracking call or a download, then calls waitFor, which pumps the main looper
 * until the expected toast, activity, notification, request or file state appears. The
 * downloader's fields are read directly to learn the file, package, notification id and byte count
 * it used.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.RecordingServer.waitFor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import testsupport.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class VservDownloaderTest {

	/**
	 * Any host works here, because requests go through the proxy and the answer comes from
	 * server.body, not from the path.
	 */
	private static final String APK_URL = "http://ads.veldatro.example/apps/game.apk";

	private Application app;
	private RecordingServer server;
	private VservDownloader downloader;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Fixed so the tracking URL's k and i values are known; the first test expects this string
		// for both.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");
		server = new RecordingServer();
		// A relative path, so the tests must run from the project root.
		server.body = Files.readAllBytes(Paths.get("stubs/www/offeredgame.apk"));
		// Per the first test, a becomes d, c and t stay empty, n is the form-encoded app name, m
		// the device model and p is AN.
		downloader = new VservDownloader(app, "http://ads.veldatro.example/track.php?a=<actiontype>"
				+ "&c=<csecs>&t=<tdur>&n=<mn>&m=<model>&p=<platform>&k=<platformuniquekey>&i=<aid>");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void fillUrlPlaceholdersFillsAndSendsTheTrackingUrl() throws Exception {
		downloader.fillUrlPlaceholders();
		// The trailing space matches the gap before the protocol in the proxied request line.
		server.await("GET http://ads.veldatro.example/track.php?a=d&c=&t=&n=Nornelor+Game&m=robolectric"
				+ "&p=AN&k=5f3a9c2e7b1d4e60&i=5f3a9c2e7b1d4e60 ");
	}

	@Test
	public void downloadEndsInTheInstallPrompt() throws Exception {
		downloader.startDownload(APK_URL);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package name is expected to come from the downloaded APK itself.
		assertEquals("com.example.offeredgame", downloader.packageName);
		assertEquals(downloader.fileName, install.getData().getPath());
		assertTrue(new File(downloader.fileName).exists());
		// A finished download leaves no progress notification behind.
		assertNull(shadowOf(notifications()).getNotification(downloader.requestId));
	}

	@Test
	public void downloadOfAnInstalledOrUnreadablePackageIsToldAndNotOffered() throws Exception {
		// The build's own resource package carries the tested app's package name, so it counts as
		// already installed.
		server.body = Files.readAllBytes(Paths.get("target/resources.ap_"));
		downloader.startDownload(APK_URL);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Application already installed", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(downloader.fileName).exists());

		server.body = "not a package".getBytes(StandardCharsets.UTF_8);
		new VservDownloader(app, null).startDownload(APK_URL);
		// Two toasts in all, the first from the installed case above.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Could not parse package contents.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tappingTheProgressNotificationCancelsTheDownload() throws Exception {
		// Eight million zero bytes: the server sends 4,000,000, then blocks on the latch, so
		// progress stops at exactly 50.
		server.body = new byte[8000000];
		server.hold = new CountDownLatch(1);
		downloader.startDownload(APK_URL);
		// at 50 % the download waits for the server's held second half
		waitFor(() -> shadowOf(notifications()).getNotification(downloader.requestId) != null
				&& shadowOf(notifications()).getNotification(downloader.requestId).extras
						.getInt(Notification.EXTRA_PROGRESS) == 50);
		shadowOf(notifications()).getNotification(downloader.requestId).contentIntent.send();
		// Lets the server thread finish; the check at the end still expects fewer than 8,000,000
		// bytes read.
		server.hold.countDown();
		// Runs only the next queued main-thread task, not the whole looper.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(shadowOf(notifications()).getNotification(downloader.requestId));
		assertFalse(downloader.tempFile.exists());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof DownloadCancelReceiver));
		assertTrue(downloader.bytesDownloaded < server.body.length);
	}

	@Test
	public void installedPackageHasItsDownloadedFileDeleted() throws Exception {
		downloader.startDownload(APK_URL);
		waitFor(() -> downloader.installReceiver != null);
		// The package: URI's scheme-specific part is the package name; a different package must
		// leave the file in place.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		ShadowLooper.idleMainLooper();
		assertTrue(new File(downloader.fileName).exists());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.offeredgame")));
		ShadowLooper.idleMainLooper();
		assertFalse(new File(downloader.fileName).exists());
	}
}
