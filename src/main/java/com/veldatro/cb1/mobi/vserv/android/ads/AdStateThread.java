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
			if (controller.hasPendingNotifications) {
				for (Iterator<String> i = controller.notificationStatus
						.keySet().iterator(); i.hasNext();) {
					String s1 = (String) i.next();
					if (controller.notificationStatus
							.containsKey(s1)
							&& ((String) controller.notificationStatus
									.get(s1)).equals("false")) {
						controller.notificationStatus.put(s1, "true");
						controller.sendNotificationToServer(s1, 2);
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
			if (controller.staticAdPending
					&& controller.staticAdShown) {
				String s = controller
						.getStaticAdFileName(controller.vservConfigBundle
								.get("staticAdTemplate").toString());
				if (s == null) {
					VservAdController.invalidStatisAddFileName = true;
					controller.staticAdPending = false;
					controller.loadMainApp(901, false);
				} else {
					String s2 = controller
							.readStaticAdContent(s);
					if (s2 != null) {
						controller.staticAdPath = controller
								.saveToFile(s2, "staticAd.html");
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
			if (controller.staticAdPending) {
				controller.staticAdPending = false;
				controller.loadMainApp(901, false);
			}
		}
	}
}
