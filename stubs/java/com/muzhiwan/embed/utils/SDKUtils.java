// Stand-in for the pop-up/ad SDK's crash handler setup, which is not rebuilt here: it only logs
// that it was asked.
package com.muzhiwan.embed.utils;

import android.content.Context;
import android.util.Log;

public class SDKUtils {

	public static void setUnCaughtHandler(Context context) {
		Log.i("SDKUtils", "setUnCaughtHandler for " + context.getPackageName());
	}
}
