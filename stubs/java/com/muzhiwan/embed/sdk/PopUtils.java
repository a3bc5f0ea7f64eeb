// Stand-in for the pop-up/ad SDK's window helper, which is not rebuilt here: it only logs what
// it was asked to do.
package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.util.Log;

public class PopUtils {

	public static void xiaozemaliya(Activity activity) {
		Log.i("PopUtils", "set up for " + activity.getClass().getName());
	}

	public static void showWindow(Activity activity) {
		Log.i("PopUtils", "showWindow");
	}

	public static void hideWindow(Activity activity) {
		Log.i("PopUtils", "hideWindow");
	}
}
