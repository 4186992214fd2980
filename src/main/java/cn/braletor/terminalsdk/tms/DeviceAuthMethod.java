/*
 * Coordinates device registration with the server. deviceAuth(callback) answers at once from the
 * cached CibnBase IDs, or starts a request when none is running. deviceAuth() builds the JSON body
 * and sends it with an AuthResponseListener, which reports back through the static helpers here. A
 * main-looper Handler carries message 101 after success and runs the delayed retries. The
 * requesting flag prevents overlapping requests and is cleared when a response is handled.
 */
package cn.braletor.terminalsdk.tms;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.braletor.terminalsdk.base.BaseUrl;
import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;
import cn.braletor.terminalsdk.base.utils.Util;
import cn.braletor.terminalsdk.bean.DeviceAuthenBean;
import cn.braletor.terminalsdk.bean.DeviceAuthenFatherBean;
import cn.braletor.terminalsdk.bean.DeviceAuthenResultBean;

import com.alibaba.fastjson.JSON;

public  class DeviceAuthMethod {

	private final int authMessage = 101;
	private Handler mHandler;

	public static Handler getHandler(DeviceAuthMethod authMethod) {
		return authMethod.mHandler;
	}

	public static boolean clearRequesting(DeviceAuthMethod authMethod) {
		authMethod.requesting = false;
		return false;
	}

	public static DeviceAuthMethod getInstance() {
		if (instance == null)
			instance = new DeviceAuthMethod();
		return instance;
	}

	private DeviceAuthCallback callback;

	private boolean requesting = false;

	private Runnable retryTask = new AuthRetryTask(this);

	private int requestNumber = 0; // 请求次数

	public DeviceAuthMethod() {
		// Bound to the main looper, so retries and message 101 run on the UI thread whichever
		// thread creates the instance.
		mHandler = new Handler(Looper.getMainLooper(), new AuthMessageHandler(this));

	}

	public static void postPrameter() {

		Util.reportAppPermission(SystemConfig.getContext());
	}

	public void deviceAuth(DeviceAuthCallback auth) {
		this.callback = auth;

		// A null callback makes this call do nothing.
		if (this.callback != null) {
			// Both IDs must be present to skip the network; if either is null while a request is
			// in flight, the newly stored callback receives that request's result.
			if (CibnBase.cibnAppId != null && CibnBase.cibnTermId != null) {
				this.callback.authSuccess(CibnBase.cibnAppId, CibnBase.cibnTermId);
			} else if (!requesting) {
				deviceAuth();
			}
		}

	}

	/**
	 * 重试
	 */

	public void deviceAuthRun() {
		mHandler.removeCallbacks(retryTask);
		// requestNumber counts scheduled retries up to two, each 10 seconds out; a later call
		// still removes any pending retry but posts none.
		if (requestNumber < 2) {
			mHandler.postDelayed(retryTask, 10 * 1000);
			++requestNumber;
		}
	}

	public static void notifyAuthError(DeviceAuthMethod authMethod, String error) {

		if (authMethod.callback != null) {
			authMethod.callback.authError(error);
		}
		authMethod.requesting = false;
	}

	public static void saveAuthIds(DeviceAuthenResultBean authBean) {

		// Each ID is saved to both CibnBase and shared preferences, and only when non-empty, so an
		// empty value keeps the previous ID.
		if (authBean != null && authBean.getData() != null) {
			if (!TextUtils.isEmpty(authBean.getData().getTermId())) {
				CibnBase.cibnTermId = authBean.getData().getTermId();
				SharePrefUtils.saveString("cibntermid_key", authBean.getData().getTermId());
			}
			if (!TextUtils.isEmpty(authBean.getData().getAppId())) {
				CibnBase.cibnAppId = authBean.getData().getAppId();
				SharePrefUtils.saveString("cibnappid_key", authBean.getData().getAppId());
			}
		}
	}

	// 单例
	private static DeviceAuthMethod instance = null;

	static final String TAG = "CibnBase";

	public void deviceAuth() {

		// Set before sending so that deviceAuth(callback) will not start a second request.
		requesting = true;

		DeviceAuthenFatherBean fatherBean = new DeviceAuthenFatherBean();

		DeviceAuthenBean deviceAuthenBean = new DeviceAuthenBean(SystemConfig.getContext());

		fatherBean.setData(deviceAuthenBean);

		String param = JSON.toJSONString(fatherBean);

		Lg.d(TAG, "comcaUserAmsRegister---->>>>" + param);

		HttpRequest.getInstance().excute("comcaUserAmsRegister", BaseUrl.returnUtermUrl(), param,
				new AuthResponseListener(this));
	}

	public static DeviceAuthCallback getCallback(DeviceAuthMethod authMethod) {
		return authMethod.callback;
	}

	public interface DeviceAuthCallback {
		void authError(String msg);

		void authSuccess(String appId, String termId);
	}

}
