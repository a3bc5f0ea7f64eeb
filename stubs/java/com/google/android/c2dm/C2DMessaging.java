// Stand-in for the C2DM push service's client: it answers a registration as the service would,
// with a REGISTRATION broadcast to the app's package carrying a registration id made from the
// sender, or the error INVALID_SENDER when the sender is empty.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

public class C2DMessaging {

	public static void register(Context context, String sender) {
		String packageName = context.getPackageName();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(packageName).addCategory(packageName);
		if (sender == null || sender.length() == 0) {
			intent.putExtra("error", "INVALID_SENDER");
		} else {
			// Unlike the real client, which asks Google's service, the id is made here.
			intent.putExtra("registration_id", "APA91-" + sender + "-" + packageName);
		}
		context.sendBroadcast(intent);
	}
}
