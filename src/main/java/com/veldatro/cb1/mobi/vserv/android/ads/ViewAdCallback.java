package com.veldatro.cb1.mobi.vserv.android.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

final class ViewAdCallback implements IAddCallback {
	private VservManager manager;
	
	private final ViewGroup container;

	ViewAdCallback(VservManager manager, ViewGroup v) {
		this.manager = manager;
		container = v;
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
		manager.progressLayout = new LinearLayout(VservManager.context);
		manager.progressLayout.setOrientation(1);
		manager.progressLayout.setGravity(17);
		ProgressBar progressbar = new ProgressBar(VservManager.context,
				null, 0x1010077);
		progressbar.setVisibility(View.VISIBLE);
		progressbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				-2, -2));
		manager.progressLayout.addView(progressbar);
		container.addView(manager.progressLayout);

	}

	@Override
	public void onNoFill() {
		container.removeAllViews();
	}
}
