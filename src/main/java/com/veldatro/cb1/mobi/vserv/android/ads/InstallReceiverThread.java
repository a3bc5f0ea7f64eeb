/*
 * Runs VservInstallReceiver.processReferrer on the receiver's referrerUrl, away from the caller's
 * thread.
 */
package com.veldatro.cb1.mobi.vserv.android.ads;

class InstallReceiverThread extends Thread {

	private VservInstallReceiver receiver;

	InstallReceiverThread(VservInstallReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		super.run();
		
		VservInstallReceiver.processReferrer(receiver.referrerUrl);
	}

}
