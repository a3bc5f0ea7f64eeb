/*
 * Walks the library through one session in order and prints what each step produced: the install
 * referrer, an ad in a container, an ad through loadAd, a static ad while the server is
 * unreachable, and a tracking URL and APK download through VservDownloader. All http traffic goes
 * to StandInServer through the proxy properties. The proxy port moves only for the static-ad step
 * and is then restored.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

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
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veldatro.cb1.mobi.vserv.android.download.VservDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;

import standin.StandInServer;

/**
 * The ad library against the stand-in ad server, under Robolectric as the host.
 * Run with: mvn -B test -Dtest=VservExample
 */
@RunWith(RobolectricTestRunner.class)
public class VservExample {

	@Test
	public void example() throws Exception {
		ShadowLog.stream = System.out;
		String port = String.valueOf(StandInServer.start(0).getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60");

		// the store hands over the install referrer
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", "utm_source=example"));
		// Delivers the referrer broadcast; its sending thread runs on in the background.
		ShadowLooper.idleMainLooper();

		// an ad shown in a container, and an ad loaded for the caller
		VservManager manager = new VservManager(app);
		FrameLayout container = new FrameLayout(app);
		manager.displayAd("1001", container);
		waitFor(() -> container.getChildAt(0) instanceof WebView);
		System.out.println("Container holds " + container.getChildAt(0));
		String[] loaded = new String[1];
		manager.loadAd("1002", new AdLoadCallback() {
			public void onLoadSuccess(VservAd ad) {
				loaded[0] = "success, ad id " + ad.adId;
			}

			public void onNoFill() {
				loaded[0] = "no fill";
			}

			public void onLoadFailure() {
				loaded[0] = "failure";
			}
		});
		waitFor(() -> loaded[0] != null);
		System.out.println("loadAd: " + loaded[0]);

		// a controller whose ad server is down shows the static ad
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		FrameLayout layout = new FrameLayout(app);
		new VservAdController(app).showAd("1003", layout);
		waitFor(() -> layout.getChildAt(0) instanceof WebView);
		System.out.println("Controller shows " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
		System.setProperty("http.proxyPort", port);

		// a tracking URL filled and sent, then an APK downloaded and offered for install
		VservDownloader downloader = new VservDownloader(app, "http://ads.veldatro.example/track.php"
				+ "?a=<actiontype>&n=<mn>&m=<model>&p=<platform>&k=<platformuniquekey>");
		downloader.fillUrlPlaceholders();
		downloader.startDownload("http://ads.veldatro.example/apps/offeredgame.apk");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs main-looper tasks one at a time until the download posts its first notification.
		while (shadowOf(notifications).getAllNotifications().isEmpty()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Notification progress = shadowOf(notifications).getAllNotifications().get(0);
		System.out.println("Progress notification: " + progress.extras.get(Notification.EXTRA_TEXT));
		// Waits for the activity start that offers the APK for install.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		System.out.println("Install intent: " + install + " for " + install.getData());

		// the package gets installed: its downloaded file is deleted
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.offeredgame")));
		ShadowLooper.idleMainLooper();
		System.out.println("Downloaded file kept after install: " + new File(install.getData().getPath()).exists());
	}
}
