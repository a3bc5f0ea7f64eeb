package com.veldatro.cb1.mobi.vserv.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadCancelReceiver extends BroadcastReceiver {

	public DownloadCancelReceiver(final VservDownloader downloader) {
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
	}
}
