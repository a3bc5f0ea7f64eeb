/*
 * Replays deferred work from a VservAdController on a background thread by reading its pending
 * flags in turn: resend unsent notifications, show the waiting screen, refresh the ad, then build
 * a pending static ad. Each flag is cleared only after its action has run. A static ad that cannot
 * be built ends in loadMainApp(901, false).
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

import java.util.Iterator;

class AdStateThread extends Thread {

	private VservAdController controller;

	AdStateThread(VservAdController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			// Only URLs still marked "false" are sent, and each is marked "true" before sending so
			// a later pass skips it.
			if (controller.hasPendingNotifications) {
				for (Iterator<String> i = controller.notificationStatus
						.keySet().iterator(); i.hasNext();) {
					String url = i.next();
					if (controller.notificationStatus
							.containsKey(url)
							&& controller.notificationStatus
									.get(url).equals("false")) {
						controller.notificationStatus.put(url, "true");
						controller.sendNotificationToServer(url, 2);
					}
				}
				controller.hasPendingNotifications = false;

			}
			if (controller.enableWaitingScreen) {
				controller.showWaitingScreen();
				controller.enableWaitingScreen = false;
			}
			if (controller.refreshPending) {
				controller.resetAdView();
				controller.refreshAd(false);
				controller.refreshPending = false;
			}
			// A static ad needs both flags. Its HTML is saved as staticAd.html and shown by
			// posting showAdRunnable to the controller's handler with adViewType 4.
			if (controller.staticAdPending
					&& controller.staticAdShown) {
				String staticAdFileName = controller
						.getStaticAdFileName(controller.vservConfigBundle
								.get("staticAdTemplate").toString());
				if (staticAdFileName == null) {
					VservAdController.invalidStatisAddFileName = true;
					controller.staticAdPending = false;
					controller.loadMainApp(901, false);
				} else {
					String staticAdContent = controller
							.readStaticAdContent(staticAdFileName);
					if (staticAdContent != null) {
						controller.staticAdPath = controller
								.saveToFile(staticAdContent, "staticAd.html");
						controller.adViewType = 4;
						controller.handler
								.post(controller.showAdRunnable);
					} else {
						VservAdController.invalidStatisAddFileName = true;
						controller.staticAdPending = false;
						controller.loadMainApp(901, false);
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			// If the failure came while a static ad was pending, the flag is cleared and
			// loadMainApp(901, false) is called, as for a missing template.
			if (controller.staticAdPending) {
				controller.staticAdPending = false;
				controller.loadMainApp(901, false);
			}
		}
	}
}
