/*
 * Holds process-wide static state for the authentication endpoints: four base URLs (player
 * authentication, user authentication, log posting, products), four feature switches and the K1
 * key used for signing. addAuthenUrl fills this state from an AppParameterBean and saves non-empty
 * values through SharePrefUtils, while setIsTest points the URLs at the BaseUrlAuthen addresses
 * instead. Each URL getter looks for its base first in the static field, then in the saved
 * preference, then in the BaseUrlAuthen default, and appends a fixed path. The request-specific
 * getters first let HmacSha256AddSign sign the parameter object in place when it carries a K1, so
 * the object must be used only after the getter returns.
 */
package cn.braletor.terminalsdk.authen;

import android.text.TextUtils;

import cn.braletor.terminalsdk.base.utils.HmacSha256AddSign;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;
import cn.braletor.terminalsdk.base.utils.Utils;
import cn.braletor.terminalsdk.bean.AppParameterBean;
import cn.braletor.terminalsdk.bean.PlayerLogBase;
import cn.braletor.terminalsdk.bean.pramts.PlayerAuthenPramts;
import cn.braletor.terminalsdk.bean.pramts.UserAccesstokenPramts;
import cn.braletor.terminalsdk.bean.pramts.UserAuthenPramts;
import cn.braletor.terminalsdk.bean.pramts.UserBindthirdPramts;
import cn.braletor.terminalsdk.bean.pramts.UserDetailsPramts;
import cn.braletor.terminalsdk.bean.pramts.UserOrdersyncPramts;
import cn.braletor.terminalsdk.bean.pramts.UserPreorderPramts;
import cn.braletor.terminalsdk.bean.pramts.UserRegisterPramts;
import cn.braletor.terminalsdk.bean.pramts.UserSigninPramts;
import cn.braletor.terminalsdk.bean.pramts.UserSignoffPramts;
import cn.braletor.terminalsdk.bean.pramts.UserSignoutPramts;
import cn.braletor.terminalsdk.bean.pramts.UserUnbindthirdPramts;

/**
 * 拼接地址
 */
public class PUAuthenBaseUrl {

	/**
	 * When true, addAuthenUrl turns every switch on and ignores the bean's URLs and switches, so
	 * the addresses set by setIsTest stay in effect.
	 */
	private static boolean isTest = false;

	/**
	 * k1 comes from the channel-specific bean field or is restored from the preference by getK1;
	 * k1New is copied from k1 once, unless setK1New supplies a value first.
	 */
	private static String k1 = null;
	private static String k1New = null;
	/**
	 * These stay null until setIsTest(true), addAuthenUrl or the first getter call fills them; an
	 * empty value always triggers the preference and default fallback in the getters.
	 */
	private static String playerAuthenUrl = null;
	private static String userAuthenUrl = null;
	private static String postLogUrl = null;
	private static String productUrl = null;

	/**
	 * Only addAuthenUrl writes these, so they read false until it has run.
	 */
	private static boolean playerAuthen_switch = false;
	private static boolean userAuthen_switch = false;
	private static boolean postLog_switch = false;
	private static boolean product_switch = false;

	public static boolean isIsTest() {
		return isTest;
	}

	// 设置环境
	public static void setIsTest(boolean isTest) {
		// BaseUrlAuthen is updated first so the getters below return the matching addresses. With
		// false nothing is reset, so URLs loaded earlier stay until a later addAuthenUrl replaces
		// them.
		PUAuthenBaseUrl.isTest = isTest;
		BaseUrlAuthen.setIsTest(isTest);
		if (PUAuthenBaseUrl.isTest) {// 调用测试地址
			playerAuthenUrl = BaseUrlAuthen.getPlayerAuthenUrl();
			userAuthenUrl = BaseUrlAuthen.getUserAuthenUrl();
			postLogUrl = BaseUrlAuthen.getPostLogUrl();
			productUrl = BaseUrlAuthen.getProductUrl();
		}
	}

	public static void addAuthenUrl(AppParameterBean appParameterBean) {
		// The channel id picks which K1 field of the bean is read; for any id other than the three
		// cases, k1 keeps its previous value.
		String chnid = BaseUrlAuthen.getChnid();
		switch (chnid) {
		case "001":
			k1 = appParameterBean.getK1_hawei();
			break;
		case "002":
			k1 = appParameterBean.getK1_kangjia();
			break;
		case "003":
			k1 = appParameterBean.getK1_leshi();
			break;
		}
		// Only a non-empty key is stored, passed through Utils.encode, so getK1 can restore it
		// with Utils.decode when the field is empty.
		if (!TextUtils.isEmpty(k1)) {
			SharePrefUtils.saveString("CIBN_Url_Kone", Utils.encode(k1));
		}

		if (PUAuthenBaseUrl.isTest) {// 调用测试地址
			playerAuthen_switch = true;
			userAuthen_switch = true;
			postLog_switch = true;
			product_switch = true;
			return;
		}

		// Each URL is saved and applied only when non-empty, so an empty bean field keeps both the
		// current value and the stored preference.
		if (!TextUtils.isEmpty(appParameterBean.getPlayerAuthenUrl())) {
			SharePrefUtils.saveString("CIBN_playerAuthenUrl_KEY", appParameterBean.getPlayerAuthenUrl());
			playerAuthenUrl = appParameterBean.getPlayerAuthenUrl();
		}
		if (!TextUtils.isEmpty(appParameterBean.getUserAuthenUrl())) {
			SharePrefUtils.saveString("CIBN_userAuthenUrl_KEY", appParameterBean.getUserAuthenUrl());
			userAuthenUrl = appParameterBean.getUserAuthenUrl();
		}
		// The https log URL takes priority; the plain one is used only when the https value is
		// empty.
		if (!TextUtils.isEmpty(appParameterBean.getPostLogUrl_https())) {
			SharePrefUtils.saveString("CIBN_postLogUrl_KEY", appParameterBean.getPostLogUrl_https());
			postLogUrl = appParameterBean.getPostLogUrl_https();
		} else if (!TextUtils.isEmpty(appParameterBean.getPostLogUrl())) {
			SharePrefUtils.saveString("CIBN_postLogUrl_KEY", appParameterBean.getPostLogUrl());
			postLogUrl = appParameterBean.getPostLogUrl();
		}
		if (!TextUtils.isEmpty(appParameterBean.getProductUrl())) {
			SharePrefUtils.saveString("CIBN_productUrl_KEY", appParameterBean.getProductUrl());
			productUrl = appParameterBean.getProductUrl();
		}
		// Unlike the URLs, the switches are copied even when false, overwriting earlier values.
		playerAuthen_switch = appParameterBean.isPlayerAuthen_switch();
		userAuthen_switch = appParameterBean.isUserAuthen_switch();
		postLog_switch = appParameterBean.isPostLog_switch();
		product_switch = appParameterBean.isProduct_switch();
	}

	private static String getK1() {
		// Lazy restore: an empty k1 is filled from the stored value; if nothing is stored, k1
		// stays null or empty and is returned as such.
		if (TextUtils.isEmpty(k1)) {
			String string = SharePrefUtils.getString("CIBN_Url_Kone", "");
			if (!TextUtils.isEmpty(string)) {
				k1 = Utils.decode(string);
			}
		}
		return k1;
	}

	public static String getK1New() {
		// k1New is derived only while it is empty, so after that it no longer follows changes to
		// k1. getK1 fills k1 as a side effect, which is why its return value is not used here.
		if (TextUtils.isEmpty(k1New)) {
			if (TextUtils.isEmpty(k1)) {
				getK1();
			}
			k1New = k1;
		}
		return k1New;
	}

	public static void setK1New(String k1New) {
		// Empty input is ignored, so this method cannot clear a value already set.
		if (!TextUtils.isEmpty(k1New)) {
			PUAuthenBaseUrl.k1New = k1New;
		}
	}

	/** 获取下单通知接口地址 */
	public static String getOrdersyncUrl() {
		// Fallback order is field, saved preference, BaseUrlAuthen default, and the result is
		// cached in the field. With base B the result is B/corp/1.0/ordersync.
		if (TextUtils.isEmpty(productUrl)) {
			productUrl = SharePrefUtils.getString("CIBN_productUrl_KEY", BaseUrlAuthen.getProductUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(productUrl).append("/corp/1.0/ordersync");
		return sb.toString();
	}

	/** 获取预下单接口地址 */
	public static String getPreorderUrl() {
		// Shares productUrl with getOrdersyncUrl, so whichever getter runs first loads the base
		// for both.
		if (TextUtils.isEmpty(productUrl)) {
			productUrl = SharePrefUtils.getString("CIBN_productUrl_KEY", BaseUrlAuthen.getProductUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(productUrl).append("/corp/1.0/preorder");
		return sb.toString();
	}

	/** 获取下单通知接口地址 */
	public static String getUserOrdersyncUrl(UserOrdersyncPramts ordersyncPramts) {
		// A null parameter object yields an empty string instead of an exception. Signing writes
		// into the object; none of its fields are added to the returned URL.
		if (ordersyncPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(ordersyncPramts.getK1())) {
			HmacSha256AddSign.getUserOrdersyncPramtsSign(ordersyncPramts);
		}
		return getOrdersyncUrl();
	}

	/** 获取预下单接口地址 */
	public static String getUserPreorderUrl(UserPreorderPramts preorderPramts) {
		// Same pattern as the order sync getter: sign in place when K1 is present, then return the
		// bare product URL with its path.
		if (preorderPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(preorderPramts.getK1())) {
			HmacSha256AddSign.getUserPreorderPramtsSign(preorderPramts);
		}
		return getPreorderUrl();
	}

	/** 获取第三方用户注册接口地址 */
	public static String getUserRegisterUrl(UserRegisterPramts registerPramts) {
		if (registerPramts == null) {
			return "";
		}
		// Every user endpoint re-signs whenever K1 is non-empty, replacing any sign already on the
		// object.
		if (!TextUtils.isEmpty(registerPramts.getK1())) {
			HmacSha256AddSign.getUserRegisterPramtsSign(registerPramts);
		}
		// userAuthenUrl is shared by all user endpoints, so the first of these getters to run
		// caches the base for the others.
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/register");
		return sb.toString();
	}

	/** 获取第三方用户登陆接口地址 */
	public static String getUserSigninUrl(UserSigninPramts signinPramts) {
		if (signinPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(signinPramts.getK1())) {
			HmacSha256AddSign.getUserSigninPramtsSign(signinPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/signin");
		return sb.toString();
	}

	/** 获取第三方用户注销接口地址 */
	public static String getUserSignoutUrl(UserSignoutPramts signoutPramts) {
		if (signoutPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(signoutPramts.getK1())) {
			HmacSha256AddSign.getUserSignoutPramtsSign(signoutPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/signout");
		return sb.toString();
	}

	/** 获取第三方用户注销接口地址 */
	public static String getUserSignoffUrl(UserSignoffPramts signoffPramts) {
		if (signoffPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(signoffPramts.getK1())) {
			HmacSha256AddSign.getUserSignoffPramtsSign(signoffPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/signoff");
		return sb.toString();
	}

	/** 获取第三方用户绑定接口地址 */
	public static String getUserBindthirdUrl(UserBindthirdPramts bindthirdPramts) {
		if (bindthirdPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(bindthirdPramts.getK1())) {
			HmacSha256AddSign.getUserBindthirdPramtsSign(bindthirdPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/bindthird");
		return sb.toString();
	}

	/** 获取第三方用户解除绑定接口地址 */
	public static String getUserUnbindthirdUrl(UserUnbindthirdPramts unbindthirdPramts) {
		if (unbindthirdPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(unbindthirdPramts.getK1())) {
			HmacSha256AddSign.getUserUnbindthirdPramtsSign(unbindthirdPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/unbindthird");
		return sb.toString();
	}

	/** 获取第三方用户信息接口地址 */
	public static String getUserDetailsUrl(UserDetailsPramts detailsPramts) {
		if (detailsPramts == null) {
			return "";
		}
		// Signing runs before the query string is built, so the sign appended below is the freshly
		// computed one when K1 is set.
		if (!TextUtils.isEmpty(detailsPramts.getK1())) {
			HmacSha256AddSign.getUserDetailsPramtsSign(detailsPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user");
		StringBuffer sbf = new StringBuffer(sb.toString());
		// Values are appended without escaping, in a fixed order ending with sign; a null field
		// appears as the text null.
		sbf.append("?channelid=");
		sbf.append(detailsPramts.getChannelid());
		sbf.append("&accesstoken=");
		sbf.append(detailsPramts.getAccesstoken());
		sbf.append("&ts=");
		sbf.append(detailsPramts.getTs());
		sbf.append("&sign=");
		sbf.append(detailsPramts.getSign());
		return sbf.toString();
	}

	/** 获取 accesstoken 接口地址 */
	public static String getUserAccesstokenUrl(UserAccesstokenPramts accesstokenPramts) {
		if (accesstokenPramts == null) {
			return "";
		}
		if (!TextUtils.isEmpty(accesstokenPramts.getK1())) {
			HmacSha256AddSign.getUserAccesstokenPramtsSign(accesstokenPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}

		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/accesstoken");

		return sb.toString();
	}

	/** 获取用户鉴权接口地址 */
	public static String getUserAuthenUrl(UserAuthenPramts authenPramts) {
		if (authenPramts == null) {
			return "";
		}
		// Here signing runs only when no sign is present, so a sign the caller has already set is
		// kept.
		if (TextUtils.isEmpty(authenPramts.getSign()) && !TextUtils.isEmpty(authenPramts.getK1())) {
			HmacSha256AddSign.getUserAuthenPramtsSign(authenPramts);
		}
		if (TextUtils.isEmpty(userAuthenUrl)) {
			userAuthenUrl = SharePrefUtils.getString("CIBN_userAuthenUrl_KEY", BaseUrlAuthen.getUserAuthenUrl());
		}

		StringBuilder sb = new StringBuilder();
		sb.append(userAuthenUrl).append("/openapi/channel/user/auth");
		StringBuffer sbf = new StringBuffer(sb.toString());
		// Fixed query order: datatype, channelid, uniqid, uuid, ts, then sign; values are appended
		// without escaping.
		sbf.append("?datatype=");
		sbf.append(authenPramts.getDatatype());
		sbf.append("&channelid=");
		sbf.append(authenPramts.getChannelid());
		sbf.append("&uniqid=");
		sbf.append(authenPramts.getUniqid());
		sbf.append("&uuid=");
		sbf.append(authenPramts.getUuid());
		sbf.append("&ts=");
		sbf.append(authenPramts.getTs());
		sbf.append("&sign=");
		sbf.append(authenPramts.getSign());

		return sbf.toString();
	}

	/** 获取上报日志地址 */
	public static String getPostLogUrl() {
		// Same field, preference, default fallback as the other getters; with base B the result is
		// B/corp/v1/report.
		if (TextUtils.isEmpty(postLogUrl)) {
			postLogUrl = SharePrefUtils.getString("CIBN_postLogUrl_KEY", BaseUrlAuthen.getPostLogUrl());
		}
		StringBuilder sb = new StringBuilder();
		sb.append(postLogUrl).append("/corp/v1/report");
		return sb.toString();
	}

	/** 获取播放鉴权地址 */
	public static String getPlayerAuthenUrl(PlayerAuthenPramts playerAuthenPramts) {
		if (playerAuthenPramts == null) {
			return "";
		}
		// As with user authentication, an existing sign is kept and only a missing one is computed
		// from K1.
		if (TextUtils.isEmpty(playerAuthenPramts.getSign()) && !TextUtils.isEmpty(playerAuthenPramts.getK1())) {
			HmacSha256AddSign.getPlayerAuthenSign(playerAuthenPramts);
		}
		if (TextUtils.isEmpty(playerAuthenUrl)) {
			playerAuthenUrl = SharePrefUtils.getString("CIBN_playerAuthenUrl_KEY", BaseUrlAuthen.getPlayerAuthenUrl());
		}

		StringBuilder sb = new StringBuilder();
		sb.append(playerAuthenUrl).append("/corp/v1/playauth");
		StringBuffer sbf = new StringBuffer(sb.toString());
		// Note the query key is chnid while the value comes from getChannelid.
		sbf.append("?chnid=");
		sbf.append(playerAuthenPramts.getChannelid());
		sbf.append("&uuid=");
		sbf.append(playerAuthenPramts.getUuid());
		sbf.append("&tid=");
		sbf.append(playerAuthenPramts.getTid());
		sbf.append("&ts=");
		sbf.append(playerAuthenPramts.getTs());
		sbf.append("&mediacode=");
		sbf.append(playerAuthenPramts.getMediacode());
		// Optional parameters are appended only when non-empty, while the five leading parameters
		// and sign are always present, with sign last.
		if (!TextUtils.isEmpty(playerAuthenPramts.getToken())) {
			sbf.append("&token=");
			sbf.append(playerAuthenPramts.getToken());
		}
		if (!TextUtils.isEmpty(playerAuthenPramts.getUni_product_pkgid())) {
			sbf.append("&uni_product_pkgid=");
			sbf.append(playerAuthenPramts.getUni_product_pkgid());
		}
		if (!TextUtils.isEmpty(playerAuthenPramts.getUni_pid())) {
			sbf.append("&uni_pid=");
			sbf.append(playerAuthenPramts.getUni_pid());
		}
		if (!TextUtils.isEmpty(playerAuthenPramts.getDeviceid())) {
			sbf.append("&deviceid=");
			sbf.append(playerAuthenPramts.getDeviceid());
		}
		if (!TextUtils.isEmpty(playerAuthenPramts.getTermtype())) {
			sbf.append("&termtype=");
			sbf.append(playerAuthenPramts.getTermtype());
		}
		sbf.append("&sign=");
		sbf.append(playerAuthenPramts.getSign());

		return sbf.toString();
	}

	public static String getPlayerLogSign(PlayerLogBase playerLogBase) {
		if (playerLogBase == null) {
			return null;
		}
		String sign = null;
		// Uses the class's own K1 (field or restored preference), not one from the parameter
		// object; returns null when no key is available.
		if (!TextUtils.isEmpty(getK1())) {
			sign = HmacSha256AddSign.getPlayerLogSign(getK1(), playerLogBase);
		}
		return sign;
	}

	public static boolean isPlayerAuthen_switch() {
		return playerAuthen_switch;
	}

	public static boolean isUserAuthen_switch() {
		return userAuthen_switch;
	}

	public static boolean isPostLog_switch() {
		return postLog_switch;
	}

	public static boolean isProduct_switch() {
		return product_switch;
	}

}
