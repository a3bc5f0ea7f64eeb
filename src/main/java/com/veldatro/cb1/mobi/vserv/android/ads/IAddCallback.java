/*
 * Gets showProgressBar first, then exactly one outcome, on the main thread.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import android.view.View;

interface IAddCallback {

	void onLoadSuccess(View view);

	void onLoadFailure();

	void onNoFill();

	void showProgressBar();
}
