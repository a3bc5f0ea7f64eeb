/*
 * Runs the ad library against a RecordingServer whose body and status each test sets; setUp makes
 * every answer the AD page. The tests cover ads shown by VservManager, the outcomes of loadAd,
 * VservAdController's refreshed and static ads, resent notifications, and an install referrer that
 * is kept until it is sent.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.RecordingServer.waitFor;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testsupport.RecordingServer;

@RunWith(RobolectricTestRunner.class)
public class VservAdsTest {

	private static final String AD = "<html><body>ad</body></html>";

	private Application app;
	private RecordingServer server;
	private FrameLayout layout;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new RecordingServer();
		server.body = AD.getBytes(StandardCharsets.UTF_8);
		layout = new FrameLayout(app);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void displayAdShowsAProgressBarThenTheAd() throws Exception {
		new VservManager(app).displayAd("1001", layout);
		// The progress LinearLayout is there at once, before the request thread answers.
		assertTrue(layout.getChildAt(0) instanceof LinearLayout);
		waitFor(() -> layout.getChildAt(0) instanceof WebView);
		assertEquals(AD, shadowOf((WebView) layout.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		// zoneid is the ad id appended to AD_REQUEST_URL; the trailing space ends the URL in the
		// request line.
		server.await("GET http://ads.veldatro.example/delivery/adapi.php?zoneid=1001 ");
	}

	@Test
	public void displayAdLeavesTheContainerEmptyOnNoFillAndOnFailure() throws Exception {
		// An empty body is no fill and a 500 status is a failure; both leave the container empty,
		// and two requests show both ran.
		server.body = new byte[0];
		new VservManager(app).displayAd("1001", layout);
		waitFor(() -> layout.getChildCount() == 0);
		server.status = 500;
		new VservManager(app).displayAd("1002", layout);
		waitFor(() -> layout.getChildCount() == 0 && server.requests.size() == 2);
	}

	@Test
	public void loadAdTellsTheCallbackSuccessNoFillOrFailure() throws Exception {
		List<String> heard = new ArrayList<String>();
		AdLoadCallback callback = new AdLoadCallback() {
			public void onLoadSuccess(VservAd ad) {
				heard.add("success " + ad.adId);
			}

			public void onNoFill() {
				heard.add("no fill");
			}

			public void onLoadFailure() {
				heard.add("failure");
			}
		};
		VservManager manager = new VservManager(app);
		// Each load waits for its answer before the server changes, so the outcomes arrive as
		// success with id 7, then no fill, then failure.
		manager.loadAd("7", callback);
		waitFor(() -> heard.size() == 1);
		server.body = new byte[0];
		manager.loadAd("8", callback);
		waitFor(() -> heard.size() == 2);
		server.status = 500;
		manager.loadAd("9", callback);
		waitFor(() -> heard.size() == 3);
		assertEquals("[success 7, no fill, failure]", heard.toString());
	}

	@Test
	public void controllerShowsTheRefreshedAd() throws Exception {
		// The refresh path, adViewType 1, loads the HTML directly and makes the layout visible.
		new VservAdController(app).showAd("1003", layout);
		waitFor(() -> layout.getChildAt(0) instanceof WebView);
		assertEquals(AD, shadowOf((WebView) layout.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, layout.getVisibility());
	}

	@Test
	public void controllerShowsTheStaticAdWhenTheRefreshFails() throws Exception {
		// A 500 answer fails the refresh, so the controller falls back to its static ad. The test
		// expects staticAd.html copied from the assets into the files directory and loaded by file
		// URL.
		server.status = 500;
		new VservAdController(app).showAd("1003", layout);
		waitFor(() -> layout.getChildAt(0) instanceof WebView);
		String shown = shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
		File saved = new File(shown.substring("file://".length()));
		assertEquals(new File(app.getFilesDir(), "staticAd.html"), saved);
		assertEquals(new String(Files.readAllBytes(new File("src/main/assets/staticAd.html").toPath())),
				new String(Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void controllerGoesBackToTheAppWhenTheTemplateHasNoAsset() throws Exception {
		server.status = 500;
		VservAdController controller = new VservAdController(app);
		// The meta-data bundle is changed after construction to name an asset that does not exist,
		// so the layout should end hidden and empty.
		controller.vservConfigBundle.putString("staticAdTemplate", "missing.html");
		controller.showAd("1003", layout);
		waitFor(() -> layout.getVisibility() == View.GONE);
		assertEquals(0, layout.getChildCount());
		assertTrue(VservAdController.invalidStatisAddFileName);
	}

	@Test
	public void failedNotificationIsSentAgainAtTheNextResume() throws Exception {
		server.status = 500;
		VservAdController controller = new VservAdController(app);
		// Both attempts fail, so the URL is recorded as "false".
		controller.sendDownloadNotificationToServer("http://ads.veldatro.example/track.php?a=d", 2);
		assertEquals("false", controller.notificationStatus.get("http://ads.veldatro.example/track.php?a=d"));
		server.status = 200;
		// The resume resends: two failed attempts plus one resend make three requests, after which
		// the status reads "true".
		controller.resume();
		server.await("GET http://ads.veldatro.example/track.php?a=d ");
		waitFor(() -> !controller.hasPendingNotifications);
		assertEquals(3, server.requests.size());
		assertEquals("true", controller.notificationStatus.get("http://ads.veldatro.example/track.php?a=d"));
	}

	@Test
	public void installReferrerIsSentAndForgotten() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store&x=1"));
		ShadowLooper.idleMainLooper();
		// The referrer is URL-encoded, so "=" becomes %3D and "&" becomes %26.
		server.await("GET http://ads.veldatro.example/delivery/referrer.php?referrer=utm_source%3Dstore%26x%3D1 ");
		waitFor(() -> !VservTrackingManager.preferences.contains("referrerUrl"));
	}

	@Test
	public void unsentReferrerIsKeptAndSentWhenTheLibraryStarts() throws Exception {
		server.status = 500;
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
		ShadowLooper.idleMainLooper();
		// After the failed send, the referrer stays in the preferences.
		server.await("referrer=utm_source%3Dstore ");
		assertEquals("utm_source=store", VservTrackingManager.preferences.getString("referrerUrl", null));
		server.status = 200;
		// A new manager starts ReferrerThread, which resends the kept referrer and removes it, for
		// two requests in all.
		new VservManager(app);
		waitFor(() -> server.requests.size() == 2 && !VservTrackingManager.preferences.contains("referrerUrl"));
		assertNull(VservTrackingManager.preferences.getString("referrerUrl", null));
	}
}
