/*
 * Shows ad load states inside a ViewGroup supplied by the caller. Every event first clears the
 * container; success then adds the ad view, and the progress state adds a centered spinner. The
 * spinner's layout is kept in the manager's shared progressLayout field and is replaced on each
 * call.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class ViewAdCallback implements IAddCallback {
	private VservManager manager;
	
	private final ViewGroup container;

	ViewAdCallback(VservManager manager, ViewGroup container) {
		this.manager = manager;
		this.container = container;
	}

	@Override
	public void onLoadSuccess(View view) {
		container.removeAllViews();
		container.addView(view);
	}

	@Override
	public void onLoadFailure() {
		container.removeAllViews();
	}

	@Override
	public void showProgressBar() {
		container.removeAllViews();
		// Built from the static VservManager.context rather than the container's context, so that
		// context must already be set when this runs.
		manager.progressLayout = new LinearLayout(VservManager.context);
		manager.progressLayout.setOrientation(LinearLayout.VERTICAL);
		manager.progressLayout.setGravity(Gravity.CENTER);
		ProgressBar progressbar = new ProgressBar(VservManager.context,
				null, android.R.attr.progressBarStyle);
		progressbar.setVisibility(View.VISIBLE);
		progressbar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		manager.progressLayout.addView(progressbar);
		container.addView(manager.progressLayout);

	}

	@Override
	public void onNoFill() {
		container.removeAllViews();
	}
}
