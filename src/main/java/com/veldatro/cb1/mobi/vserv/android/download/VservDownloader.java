/*
 * Downloads an advertised APK while showing a progress notification, then opens the installer, and
 * separately reports the download to the server. startDownload sets up the notification, a cancel
 * receiver and a progress handler, then starts DownloadThread. Progress messages come back to
 * onProgress, which updates the notification and, at 100 percent, starts the installer.
 * fillUrlPlaceholders fills the tracking URL template and sends it on its own thread. The streams,
 * connection, temp file and byte count are shared fields written by DownloadThread and read by
 * DownloadCancelReceiver.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.veldatro.cb1.mobi.vserv.android.ads.VservConstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Random;

public final class VservDownloader implements VservConstants {
	
	Context context;

	/**
	 * Random from 0 to 99. It serves both as the notification id and as the suffix of the cancel
	 * broadcast action, which ties each notification to its own receiver.
	 */
	int requestId;

	private DownloadCancelReceiver cancelReceiver;

	Handler handler;

	PackageAddedReceiver installReceiver = null;

	NotificationManager notificationManager;

	private NotificationBuilder notificationBuilder;

	/**
	 * Running byte total that DownloadThread adds to. It starts at 0 and is never reset in this
	 * class.
	 */
	long bytesDownloaded = 0;

	File tempFile = null;

	/**
	 * Either "sdcard" or "internal", set by DownloadThread before the temp file is created.
	 */
	String storageLocation;

	InputStream inputStream = null;
	HttpURLConnection connection = null;

	OutputStream outputStream = null;

	/**
	 * Returns false only when the package manager throws NameNotFoundException for the name; any
	 * other outcome counts as installed.
	 */
	private boolean isPackageInstalled(String packageName) {
		boolean packagePresent = true;
		PackageManager packageManger = context.getPackageManager();
		try {
			packageManger.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			packagePresent = false;
		}
		return packagePresent;
	}

	/**
	 * Deletes the file at the path if it exists; a missing file is ignored.
	 */
	static void deleteFile(String fileName) {

		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Tracking URL with placeholders such as <mn> and <model>, which fillUrlPlaceholders rewrites
	 * in place.
	 */
	String urlTemplate;

	public VservDownloader(Context context, String urlTemplate) {
		this.context = context;
		this.urlTemplate = urlTemplate;
		requestId = new Random().nextInt(100);
	}

	/**
	 * Replaces each known placeholder with a URL-encoded value, then sends the result. A null or
	 * blank template is neither changed nor sent. Each replacement is independent: an absent
	 * placeholder skips only its own step, and a failed encode skips only its own replacement.
	 */
	public void fillUrlPlaceholders() {

		if (urlTemplate != null && urlTemplate.trim().length() > 0) {
			try {
				if (urlTemplate.indexOf("<actiontype>") != -1) {
					urlTemplate = urlTemplate.replace("<actiontype>",
							URLEncoder.encode("d", "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				// <csecs> and <tdur> are replaced with an empty string, so they vanish from the
				// URL.
				if (urlTemplate.indexOf("<csecs>") != -1) {
					urlTemplate = urlTemplate.replace("<csecs>",
							URLEncoder.encode("", "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				if (urlTemplate.indexOf("<tdur>") != -1) {
					urlTemplate = urlTemplate.replace("<tdur>",
							URLEncoder.encode("", "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If the app label cannot be loaded, applicationName stays null and <mn> stays in the
			// URL.
			String applicationName = null;
			try {
				final PackageManager pm = context.getPackageManager();
				applicationName = (String) pm.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA)
						.loadLabel(pm);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				if (applicationName != null
						&& urlTemplate.indexOf("<mn>") != -1) {
					urlTemplate = urlTemplate.replace("<mn>",
							URLEncoder.encode(applicationName, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The user agent is read from a newly created WebView's settings, so every call builds
			// a WebView.
			WebView webview = new WebView(context);
			String userAgent = webview.getSettings().getUserAgentString();

			try {
				if (urlTemplate.indexOf("<useragent>") != -1) {
					urlTemplate = urlTemplate.replace("<useragent>",
							URLEncoder.encode(userAgent, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String model = Build.MODEL;

			try {
				if (urlTemplate.indexOf("<model>") != -1) {
					urlTemplate = urlTemplate.replace("<model>",
							URLEncoder.encode(model, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String platform = "AN";

			try {
				if (urlTemplate.indexOf("<platform>") != -1) {
					urlTemplate = urlTemplate.replace("<platform>",
							URLEncoder.encode(platform, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A null ANDROID_ID becomes an empty string, and the same value fills both
			// <platformuniquekey> and <aid>.
			String uniqueId = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (uniqueId == null) {
				uniqueId = "";
			}

			try {
				if (urlTemplate.indexOf("<platformuniquekey>") != -1) {
					urlTemplate = urlTemplate.replace("<platformuniquekey>",
							URLEncoder.encode(uniqueId, "UTF-8"));
				}

				if (urlTemplate.indexOf("<aid>") != -1) {
					urlTemplate = urlTemplate.replace("<aid>",
							URLEncoder.encode(uniqueId, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Started only after all replacements, so the thread sends the filled template.
			new ControllerNotifyThread(this).start();
		}
	}

	/**
	 * Runs on the handler's thread for each new percent value. Below 100 it refreshes the
	 * notification. At 100 it removes the notification and the cancel receiver, inspects the
	 * downloaded APK, and either reports that the app is already installed or opens the installer.
	 */
	public void onProgress(int percent, String fileName) {

		this.fileName = fileName;
		if (percent == 100) {
			notificationManager.cancel(requestId);
			try {
				context.unregisterReceiver(cancelReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered by a cancel
			}
			PackageManager pm = context.getPackageManager();
			// DownloadThread posts 100 before writing its last chunk and closing the file; this
			// 300 ms pause comes before the archive is parsed.
			SystemClock.sleep(300);
			PackageInfo info = pm.getPackageArchiveInfo(fileName,
					PackageManager.GET_ACTIVITIES);
			// A null result means the file could not be parsed as a package. The user is told, and
			// the file is kept.
			if (info != null) {
				this.packageName = info.packageName;
				if (!TextUtils.isEmpty(packageName)) {

					boolean isInstalled = isPackageInstalled(packageName);
					// An installed package is not installed again: the downloaded file is deleted
					// and nothing further runs.
					if (isInstalled) {
						Toast.makeText(context,
								"Application already installed",
								Toast.LENGTH_SHORT).show();

						deleteFile(fileName);
						return;
					}
					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
					// that may not be an Activity.
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setDataAndType(Uri.fromFile(new File(fileName)),
							"application/vnd.android.package-archive");
					context.startActivity(installIntent);
					// Listens for PACKAGE_ADDED broadcasts with a package: data URI, handled by a
					// PackageAddedReceiver that holds this downloader.
					IntentFilter filter = new IntentFilter();
					filter
							.addAction("android.intent.action.PACKAGE_ADDED");
					filter.addDataScheme("package");
					installReceiver = new PackageAddedReceiver(this);
					context.registerReceiver(installReceiver,
							filter);
				}
			} else {
				Toast.makeText(context, "Could not parse package contents.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Before Honeycomb MR1, only the text carries the percentage. From that level on, the
			// bar values are set as well, and implementations that call setProgress draw them.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				notificationBuilder.contentText = "Download Progress: "
						+ percent + " %";
			}

			else {
				notificationBuilder.progressMax = 100;
				notificationBuilder.progress = percent;
				notificationBuilder.indeterminate = false;
				notificationBuilder.contentText = "Download Progress:  "
						+ percent + " %";
			}
			// Posting again with the same requestId replaces the existing notification instead of
			// adding one.
			notificationManager.notify(requestId,
					notificationBuilder.build());
		}
	}

	String packageName;
	String fileName;

	/**
	 * Must be called on a thread with a Looper, because the progress Handler binds to the calling
	 * thread and DownloadThread's messages are handled there.
	 */
	@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles",
			"HandlerLeak" })
	public void startDownload(String url) throws Exception {

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationBuilder(context);

		notificationBuilder.contentTitle = "Downloading Application";
		notificationBuilder.contentText = "Download in progress";
		notificationBuilder
				.setIcon(context
						.getResources()
						.getIdentifier("vserv_progress", "drawable",
								context.getPackageName()));
		// The receiver listens for an action unique to requestId, and the notification's content
		// intent broadcasts that same action, so tapping the notification cancels this download.
		cancelReceiver = new DownloadCancelReceiver(this);
		context.registerReceiver(
				cancelReceiver,
				new IntentFilter("mobi.vserv.cancel.download" + requestId));
		// Request code 0 and flags 0 are shared; only the action string separates downloads with
		// different requestIds.
		notificationBuilder.contentIntent = PendingIntent
				.getBroadcast(
						context,
						0,
						new Intent("mobi.vserv.cancel.download" + requestId),
						0);

		handler = new Handler(new DownloadProgressHandler(this));

		// Started last, so the handler, receiver and notification builder exist before any
		// progress arrives.
		new DownloadThread(this, url).start();
	}
}
