/*
 * Downloads the URL into a temp APK file on a background thread. The connection, streams and file
 * are stored on the shared VservDownloader so DownloadCancelReceiver can close them. The file goes
 * to an external "tempdownload" folder when storage is mounted writable and the write permission
 * is granted, and to the app's internal files otherwise. Each rise in the whole-number percent is
 * posted to the downloader's handler, and a value of 100 there starts the install step in
 * onProgress.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

final class DownloadThread extends Thread {

	private final String url;

	private VservDownloader downloader;

	DownloadThread(VservDownloader downloader, String url) {
		this.downloader = downloader;
		this.url = url;
	}

	@Override
	public void run() {

		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageWriteable = false;
		}

		// Both conditions are needed: read-only or absent external storage, or a missing write
		// permission, sends the file to internal storage.
		if (mExternalStorageWriteable
				&& downloader.context
						.checkCallingOrSelfPermission(
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			downloader.storageLocation = "sdcard";
		} else
			downloader.storageLocation = "internal";

		// The suffix is random from 0 to 99, for example TempFile42.apk.
		String tempFileName = "TempFile"
				+ new Random().nextInt(100) + ".apk";

		try {
			URL downloadUrl = new URL(this.url);
			downloader.connection = (HttpURLConnection) downloadUrl
					.openConnection();

			downloader.connection.connect();
			int lengthOfFile = downloader.connection
					.getContentLength();

			// The body is read from downloadUrl.openStream(); the connection opened above supplies
			// the content length used for percentages.
			downloader.inputStream = new BufferedInputStream(downloadUrl.openStream(),
					8192);
			if (downloader.storageLocation.trim().equalsIgnoreCase("sdcard")) {
				File tempdownloadPlace = new File(
						Environment.getExternalStorageDirectory(), "tempdownload");

				if (!tempdownloadPlace.exists()) {
					tempdownloadPlace.mkdir();
				}
				downloader.tempFile = new File(tempdownloadPlace,
						tempFileName);

			} else
				downloader.tempFile = new File(downloader.context
						.getFilesDir(), tempFileName);
			if (!downloader.tempFile.exists()) {
				downloader.tempFile.createNewFile();
			}
			if (downloader.storageLocation.equalsIgnoreCase("sdcard")) {
				downloader.outputStream = new FileOutputStream(downloader.tempFile);
			} else {
				// Writes the same path as tempFile under getFilesDir, opened world-readable so the
				// package installer started by onProgress can read it.
				downloader.outputStream = downloader.context
						.openFileOutput(tempFileName,
								Context.MODE_WORLD_READABLE);
			}

			byte data[] = new byte[1024];

			int bytesRead = 0;
			int previousPercent = 0;

			// Percent uses integer division on the running total. For example, 2048 of 204800
			// bytes gives 1. A message is posted only when the value exceeds the last one posted,
			// and each message is sent before its chunk is written.
			while ((bytesRead = downloader.inputStream.read(data)) != -1) {
				downloader.bytesDownloaded += bytesRead;
				int percent = (int) (downloader.bytesDownloaded * 100 / lengthOfFile);
				if (percent > previousPercent) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("percent", (int) (downloader.bytesDownloaded * 100 / lengthOfFile));
					b.putString("fileName", downloader.tempFile.getAbsolutePath());
					msg.setData(b);
					downloader.handler.sendMessage(msg);
					previousPercent = percent;
				}
				downloader.outputStream.write(data, 0, bytesRead);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the copy finished, failed or was cancelled. Output is flushed before it
			// is closed.
			try {
				if (downloader.outputStream != null) {
					downloader.outputStream.flush();
					downloader.outputStream.close();
				}

				if (downloader.inputStream != null) {
					downloader.inputStream.close();
				}
				if (downloader.connection != null) {
					downloader.connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
