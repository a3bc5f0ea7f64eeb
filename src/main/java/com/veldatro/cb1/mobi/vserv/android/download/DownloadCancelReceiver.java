/*
 * Cancels a running download when its broadcast arrives. It disconnects and closes the
 * downloader's shared connection and streams, deletes the partial temp file, removes the progress
 * notification and unregisters itself.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class DownloadCancelReceiver extends BroadcastReceiver {

	private final VservDownloader downloader;

	public DownloadCancelReceiver(final VservDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		try {
			// Closing the shared input stream makes DownloadThread's next read throw, which ends
			// its copy loop through its catch and finally blocks.
			if (downloader.connection != null) {
				downloader.connection.disconnect();
			}
			if (downloader.inputStream != null) {
				downloader.inputStream.close();
			}
			if (downloader.outputStream != null) {
				downloader.outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// These steps run even if a close above threw, because the IOException is caught first.
		if (downloader.tempFile != null) {
			downloader.tempFile.delete();
		}
		downloader.notificationManager.cancel(downloader.requestId);
		downloader.context.unregisterReceiver(this);
	}
}
