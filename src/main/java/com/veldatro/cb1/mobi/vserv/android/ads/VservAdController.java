/*
 * All view changes are posted to a main-looper handler, so the fetching and saving methods can run
 * on any thread while the layout is touched only on the main thread. showAd records the ad id and
 * layout and sets its flags before resume() starts AdStateThread with this controller. A refresh
 * stores the HTML with adViewType 1; showAdRunnable then loads a file URL when adViewType is 4,
 * else that HTML. Failed refreshes and failed notifications only raise flags, and a failed
 * notification also records its URL.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Shows an ad in a layout through AdStateThread: a waiting screen, the refreshed ad, or the
 * static ad from the asset that the meta-data staticAdTemplate names when the ad server cannot
 * be reached. Notifications whose send failed are sent again at the next resume().
 */
public class VservAdController {

	/**
	 * Static, so one value is shared by every controller.
	 */
	static boolean invalidStatisAddFileName;

	private final Context context;

	private String adId;

	private ViewGroup layout;

	private WebView adView;

	private String adContent;

	Bundle vservConfigBundle;

	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Maps a notification URL to "false" once every attempt to send it has failed; a Hashtable is
	 * synchronized, so different threads may write it.
	 */
	final Hashtable<String, String> notificationStatus = new Hashtable<String, String>();

	boolean hasPendingNotifications, enableWaitingScreen, refreshPending;

	boolean staticAdPending, staticAdShown;

	String staticAdPath;

	int adViewType;

	/**
	 * Replaces whatever the layout holds with a new WebView each time, so one runnable serves both
	 * ad kinds; it must run on the main thread.
	 */
	final Runnable showAdRunnable = new Runnable() {
		public void run() {
			layout.removeAllViews();
			adView = new WebView(context);
			if (adViewType == 4) {
				adView.loadUrl("file://" + staticAdPath);
			} else {
				adView.loadDataWithBaseURL(null, adContent, "text/html", "UTF-8", null);
			}
			layout.addView(adView);
			layout.setVisibility(View.VISIBLE);
		}
	};

	public VservAdController(Context context) {
		this.context = context;
		try {
			vservConfigBundle = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("VservAdController", "meta-data not found: " + e);
		}
		// True only when meta-data was read and names a staticAdTemplate; a missing package leaves
		// the bundle null and this false.
		staticAdShown = vservConfigBundle != null
				&& vservConfigBundle.containsKey("staticAdTemplate");
	}

	/**
	 * Must come before the other layout methods, since showWaitingScreen, resetAdView and
	 * loadMainApp use layout without a null check.
	 */
	public void showAd(String adId, ViewGroup layout) {
		this.adId = adId;
		this.layout = layout;
		enableWaitingScreen = true;
		refreshPending = true;
		resume();
	}

	public void resume() {
		new AdStateThread(this).start();
	}

	void showWaitingScreen() {
		handler.post(new Runnable() {
			public void run() {
				layout.removeAllViews();
				layout.addView(new ProgressBar(context));
				layout.setVisibility(View.VISIBLE);
			}
		});
	}

	void resetAdView() {
		handler.post(new Runnable() {
			public void run() {
				layout.removeView(adView);
				adView = null;
			}
		});
	}

	/**
	 * On success adContent and adViewType are set before the post, so showAdRunnable finds them.
	 * On an IOException, including a non-200 answer, nothing is shown and only staticAdPending is
	 * raised.
	 */
	void refreshAd(boolean userRequested) {
		try {
			adContent = VservManager.httpGet(VservConstants.AD_REQUEST_URL + adId);
			adViewType = 1;
			handler.post(showAdRunnable);
		} catch (IOException e) {
			Log.w("VservAdController", "ad refresh failed: " + e);
			staticAdPending = true;
		}
	}

	/**
	 * Returns the template only when it names a file in the asset root; a missing name or an
	 * unreadable asset list gives null.
	 */
	String getStaticAdFileName(String template) {
		try {
			return Arrays.asList(context.getAssets().list("")).contains(template) ? template : null;
		} catch (IOException e) {
			return null;
		}
	}

	String readStaticAdContent(String fileName) {
		try {
			return VservManager.readAll(context.getAssets().open(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	String saveToFile(String content, String fileName) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return new File(context.getFilesDir(), fileName).getAbsolutePath();
	}

	/**
	 * reason is only logged; the layout is emptied and made GONE on the main thread.
	 */
	void loadMainApp(final int reason, boolean animate) {
		Log.i("VservAdController", "back to the app, reason " + reason);
		handler.post(new Runnable() {
			public void run() {
				layout.removeAllViews();
				layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Stops at the first success. Only after all attempts fail is the URL recorded as "false" and
	 * hasPendingNotifications set. With attempts 2 and two failures, two requests go out, while
	 * attempts 0 sends nothing and still records the URL.
	 */
	void sendNotificationToServer(String url, int attempts) {
		for (int i = 0; i < attempts; i++) {
			try {
				VservManager.httpGet(url);
				return;
			} catch (IOException e) {
				Log.w("VservAdController", "notification failed: " + e);
			}
		}
		notificationStatus.put(url, "false");
		hasPendingNotifications = true;
	}

	public void sendDownloadNotificationToServer(String url, int attempts) {
		sendNotificationToServer(url, attempts);
	}
}
