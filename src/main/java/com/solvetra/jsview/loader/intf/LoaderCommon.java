package com.solvetra.jsview.loader.intf;

/**
 * Some common definitions used by the loader interface
 */

public abstract class LoaderCommon {
	public final static String TEST_COMMAND = "testCommand";
	public final static String TEST_COMMAND_ASYNC = "testCommandAsync";
	public final static String TEST_COMMAND_REQUEST_EVENT = "testCommandRequestEvent";

	public final static String COMMON_GetJsViewCoreInfo = "GetJsViewCoreInfo";
	public final static String COMMON_GetJsViewCoreInfo2 = "GetJsViewCoreInfo2";
	public final static String COMMON_GetValidLocalVersion = "GetValidLocalVersion";
	public final static String COMMON_EnableDebugFlags = "EnableDebugFlags";

	public final static String COMMON_UpdateCoreUseTimeStamp = "UpdateCoreUseTimeStamp";	//request remote service update core use time stamp
	/**
	 * The wire string carries a "V4" suffix that the constant name lacks. Both sides must send and
	 * compare this exact string.
	 */
	public final static String COMMON_RequestRemoteJsvCore = "RequestRemoteJsvCoreV4";		//request remote service download jsvCore
	public final static String COMMON_WaitServiceIdle = "WaitServiceIdle";	// request service wait for the running task finish
	public final static String COMMON_HoldServiceForAWhile = "HoldService";	// ask service to hold for a while
	/**
	 * Passing this version means "use the latest core" rather than a real version.
	 */
	public static final String CONST_CORE_USE_LATEST_VERSION = "0.0.0";

	/**
	 * Success is 0 and failures are negative, but NOT_SUPPORT is positive. A "less than zero" test
	 * alone misses it.
	 */
	public final static int ACK_INFO_STATUS_SUCCESS = 0;
	public final static int ACK_INFO_STATUS_FAILED = -1;
	public final static int ACK_INFO_STATUS_NOT_SUPPORT = 1;
	public final static int ACK_INFO_STATUS_NOT_INIT = -2;
	public final static int ACK_INFO_STATUS_LOST_CONNECT = -3;

	/**
	 * Distinguishes event messages from replies on the same messenger.
	 */
	public final static int MESSENGER_ID_EVENT = 1;
	public final static int MESSENGER_ID_REPLY = 2;
}
