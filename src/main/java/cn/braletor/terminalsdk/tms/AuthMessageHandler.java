/*
 * Main-thread message callback for the auth handler: message 101, sent after a successful
 * registration, triggers the app-permission report.
 */
package cn.braletor.terminalsdk.tms;

import android.os.Handler;
import android.os.Message;

final  class AuthMessageHandler implements Handler.Callback {

	final DeviceAuthMethod authMethod;
	public AuthMessageHandler(DeviceAuthMethod method){
		this.authMethod = method;
	}
	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {

		case 101:
			DeviceAuthMethod.postPrameter();
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}


}
