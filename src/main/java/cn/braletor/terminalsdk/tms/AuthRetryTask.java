/*
 * Runnable for delayed retries that simply starts a new registration request.
 */
package cn.braletor.terminalsdk.tms;

final class AuthRetryTask implements Runnable{
	final DeviceAuthMethod authMethod;
	public AuthRetryTask(DeviceAuthMethod method){
		this.authMethod = method;
	}
	@Override
	public final void run() {
		authMethod.deviceAuth();
	}
	
}
