/*
 * Takes the added package's name from the scheme-specific part of its "package:" URI and compares
 * it with the downloader's package name. Other packages are ignored and leave the receiver
 * registered. A match unregisters the receiver, so the file is deleted once.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Deletes the downloaded APK once its package has been installed. */
final class PackageAddedReceiver extends BroadcastReceiver {

	private final VservDownloader downloader;

	PackageAddedReceiver(VservDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (downloader.packageName.equals(intent.getData().getSchemeSpecificPart())) {
			VservDownloader.deleteFile(downloader.fileName);
			downloader.context.unregisterReceiver(this);
		}
	}
}
