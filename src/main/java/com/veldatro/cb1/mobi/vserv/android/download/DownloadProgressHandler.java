/*
 * Receives progress messages from DownloadThread on the handler's thread and passes their
 * "percent" and "fileName" values to VservDownloader.onProgress.
 */
package com.veldatro.cb1.mobi.vserv.android.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class DownloadProgressHandler implements Handler.Callback {
	private VservDownloader owner;

	DownloadProgressHandler(VservDownloader owner) {
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message message) {
		Bundle data = message.getData();
		if (data != null) {
			owner.onProgress(data.getInt("percent"),
					data.getString("fileName"));
		}

		// Returning true marks the message as handled, so the Handler does not process it further.
		return true;
	}
}
