/*
 * Sends the downloader's current urlTemplate to the server with type 2 through a new
 * VservAdController, away from the calling thread. VservDownloader starts it after filling the
 * template.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import com.veldatro.cb1.mobi.vserv.android.ads.VservAdController;

class ControllerNotifyThread extends Thread {

	private VservDownloader downloader;
	
	ControllerNotifyThread(VservDownloader downloader) {
		this.downloader = downloader;
	}
	
	@Override
	public void run() {
		new VservAdController(this.downloader.context).sendDownloadNotificationToServer(this.downloader.urlTemplate, 2);
	}
}
