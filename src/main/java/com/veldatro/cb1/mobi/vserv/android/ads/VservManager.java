/*
 * context is static: each new manager replaces it, and requestAd builds its WebView from whichever
 * was set last. Both public calls go through requestAd, each with its own IAddCallback. httpGet
 * and readAll also serve the controller and the referrer code for every request.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Entry point of the ad library: requests an ad and shows it in a container or hands it to an
 * AdLoadCallback. Creating it also sends an install referrer that was kept but not yet sent.
 */
public class VservManager {

	static Context context;

	LinearLayout progressLayout;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public VservManager(Context context) {
		VservManager.context = context;
		new ReferrerThread(context).start();
	}

	public void displayAd(String adId, ViewGroup container) {
		requestAd(adId, new ViewAdCallback(this, container));
	}

	public void loadAd(String adId, AdLoadCallback callback) {
		requestAd(adId, new AdLoadCallbackAdapter(this, adId, callback));
	}

	private void requestAd(final String adId, final IAddCallback callback) {
		// The progress bar appears on the calling thread, before the request thread starts.
		callback.showProgressBar();
		new Thread() {
			@Override
			public void run() {
				String body = null;
				try {
					body = httpGet(VservConstants.AD_REQUEST_URL + adId);
				} catch (IOException e) {
					Log.w("VservManager", "ad request failed: " + e);
				}
				// Copied into a final local so the posted runnable can capture it.
				final String ad = body;
				handler.post(new Runnable() {
					public void run() {
						// A failed request leaves ad null and means failure. An empty or
						// all-whitespace body means no fill, and anything else is loaded into a
						// new WebView.
						if (ad == null) {
							callback.onLoadFailure();
						} else if (ad.trim().length() == 0) {
							callback.onNoFill();
						} else {
							WebView view = new WebView(context);
							view.loadDataWithBaseURL(null, ad, "text/html", "UTF-8", null);
							callback.onLoadSuccess(view);
						}
					}
				});
			}
		}.start();
	}

	/** GETs the URL and returns its body; an answer other than 200 is an IOException. */
	static String httpGet(String url) throws IOException {
		Log.i("VservManager", "GET " + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting and reading each time out after 30 s; a 500 answer throws
			// IOException("response code 500") before any body is read.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("response code " + responseCode);
			}
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Decodes the whole stream as UTF-8 in 4096-byte reads and closes the stream even on failure,
	 * so callers need not close it.
	 */
	static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
