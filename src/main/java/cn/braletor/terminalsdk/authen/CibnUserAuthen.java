/*
 * Public entry point for the user account operations: authorization, details, third-party bind and
 * unbind, pre-order, order sync, registration, sign-in, sign-out, sign-off and access-token
 * retrieval. Every method runs the same two guards in the same order and then delegates to the
 * matching request singleton, which makes the network call and reports to the listener
 * asynchronously, so each method returns before any result exists. A null parameter object is
 * reported to the listener at once and no request is sent. A null listener is logged and the call
 * returns, so no request goes out that has nowhere to report. Only the singleton is kept between
 * calls.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.authen.interfc.UserAccesstokenListener;
import cn.braletor.terminalsdk.authen.interfc.UserAuthenListener;
import cn.braletor.terminalsdk.authen.interfc.UserBindthirdListener;
import cn.braletor.terminalsdk.authen.interfc.UserDetailsListener;
import cn.braletor.terminalsdk.authen.interfc.UserOrdersyncListener;
import cn.braletor.terminalsdk.authen.interfc.UserPreorderListener;
import cn.braletor.terminalsdk.authen.interfc.UserRegisterListener;
import cn.braletor.terminalsdk.authen.interfc.UserSigninListener;
import cn.braletor.terminalsdk.authen.interfc.UserSignoffListener;
import cn.braletor.terminalsdk.authen.interfc.UserSignoutListener;
import cn.braletor.terminalsdk.authen.interfc.UserUnbindthirdListener;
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
import io.sentry.android.core.SentryLogcatAdapter;

public class CibnUserAuthen {

    private static final String TAG = CibnUserAuthen.class.getName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CibnUserAuthen cibnUserAuthen;

    public static CibnUserAuthen getInstance() {
        if (cibnUserAuthen == null) {
            synchronized (CibnUserAuthen.class) {
                if (cibnUserAuthen == null) {
                    cibnUserAuthen = new CibnUserAuthen();
                }
            }
        }
        return cibnUserAuthen;
    }

    /**
     * 方法名：  getUserAuthen()
     * 输入参数：UserAuthenPramts 请求接口参数对象, UserAuthenListener 用户认证回调接口
     * 返回参数： 无
     * 功能： 用户授权认证
     */
    public void getUserAuthen(UserAuthenPramts pramts, UserAuthenListener listener) {
        // Unlike every other method here, a null parameter object is reported as a pass through
        // onSuccess with code 0, not through onError, so the listener sees an authorized result
        // and no request is sent.
        if (pramts == null) {
            if (listener != null) {
                listener.onSuccess(0, "认证通过！pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        // The listener is checked only after pramts, so a null pramts with a non-null listener is
        // answered above and never reaches this log.
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Returns at once; the authorization outcome reaches the listener later, always through
        // onSuccess, with code 0 unless the server returns one of the two codes the request class
        // passes through.
        CibnUserAuthenRequest.getInstance().getUserAuthenRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserDetails()
     * 输入参数：UserDetailsPramts 请求接口参数对象, UserDetailsListener 回调接口
     * 返回参数： 无
     * 功能： 获取用户信息
     */
    public void getUserDetails(UserDetailsPramts pramts, UserDetailsListener listener) {
        // A null parameter object is reported through onError with -100, the same value as
        // error_100 in the request classes, and no request is sent.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Details are fetched with a GET whose address carries all the parameters; no body is
        // sent.
        CibnUserDetailsRequest.getInstance().getUserDetailsRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserBindthird()
     * 输入参数：UserBindthirdPramts 请求接口参数对象, UserBindthirdListener 回调接口
     * 返回参数： 无
     * 功能： 第三方账号绑定
     */
    public void getUserBindthird(UserBindthirdPramts pramts, UserBindthirdListener listener) {
        // Same null handling as getUserDetails: onError with -100 when a listener exists, a log
        // line otherwise.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Sent as a signed JSON POST; the bind result comes back through the bind-specific notify
        // methods of the request class.
        CibnUserBindthirdRequest.getInstance().getUserBindthirdRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserPreorder()
     * 输入参数：UserPreorderPramts 请求接口参数对象, UserPreorderListener 回调接口
     * 返回参数： 无
     * 功能： 创建预订单
     */
    public void getUserPreorder(UserPreorderPramts pramts, UserPreorderListener listener) {
        // A null parameter object is answered with onError(-100) and no pre-order request is sent.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Delegation is the only work done here; any further checking of the pre-order fields is
        // left to CibnUserPreorderRequest.
        CibnUserPreorderRequest.getInstance().getUserPreorderRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserOrdersync()
     * 输入参数：UserOrdersyncPramts 请求接口参数对象, UserOrdersyncListener 回调接口
     * 返回参数： 无
     * 功能： 同步订单请求方法
     */
    public void getUserOrdersync(UserOrdersyncPramts pramts, UserOrdersyncListener listener) {
        // The same -100 null report keeps the order-sync error codes in line with the other
        // account calls.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Returns before the sync response arrives; the listener is called later by the request
        // class.
        CibnUserOrdersyncRequest.getInstance().getUserOrdersyncRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserRegister()
     * 输入参数：UserRegisterPramts 请求接口参数对象, UserRegisterListener 回调接口
     * 返回参数： 无
     * 功能： 用户注册
     */
    public void getUserRegister(UserRegisterPramts pramts, UserRegisterListener listener) {
        // A null parameter object is reported with -100 before any registration request is built.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Registration results reach the listener only through CibnUserRegisterRequest.
        CibnUserRegisterRequest.getInstance().getUserRegisterRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserSignin()
     * 输入参数：UserSigninPramts 请求接口参数对象, UserSigninListener 回调接口
     * 返回参数： 无
     * 功能： 用户登录
     */
    public void getUserSignin(UserSigninPramts pramts, UserSigninListener listener) {
        // A null parameter object is reported with -100 and no sign-in request is sent.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Sign-in runs asynchronously, so this method returns before the sign-in completes.
        CibnUserSigninRequest.getInstance().getUserSigninRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserSignout()
     * 输入参数：UserSignoutPramts 请求接口参数对象, UserSignoutListener 回调接口
     * 返回参数： 无
     * 功能： 注销登录
     */
    public void getUserSignout(UserSignoutPramts pramts, UserSignoutListener listener) {
        // Sign-out applies the same -100 null report as the other account calls.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Delegates to the sign-out request class, which reports to the listener.
        CibnUserSignoutRequest.getInstance().getUserSignoutRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserSignoff()
     * 输入参数：UserSignoffPramts 请求接口参数对象, UserSignoffListener 回调接口
     * 返回参数： 无
     * 功能： 注销
     */
    public void getUserSignoff(UserSignoffPramts pramts, UserSignoffListener listener) {
        // Sign-off applies the same -100 null report; it is a separate operation from sign-out,
        // with its own parameter and listener types.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Delegates to the sign-off request class, which reports to the listener.
        CibnUserSignoffRequest.getInstance().getUserSignoffRequest(pramts, listener);
    }


    /**
     * 方法名：  getUserUnbindthird()
     * 输入参数：UserUnbindthirdPramts 请求接口参数对象, UserUnbindthirdListener 回调接口
     * 返回参数： 无
     * 功能： 第三方账号解绑
     */
    public void getUserUnbindthird(UserUnbindthirdPramts pramts, UserUnbindthirdListener listener) {
        // Unbind applies the same -100 null report as bind.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Unbind uses the same CibnUserBindthirdRequest singleton as bind, but through its unbind
        // method, which has its own address builder and callback type.
        CibnUserBindthirdRequest.getInstance().getUserUnbindthirdRequest(pramts, listener);
    }

    /**
     * 方法名：  getUserAccesstoken()
     * 输入参数：UserAccesstokenPramts 请求接口参数对象, UserAccesstokenListener 回调接口
     * 返回参数： 无
     * 功能： 获取用户token
     */
    public void getUserAccesstoken(UserAccesstokenPramts pramts, UserAccesstokenListener listener) {
        // A null parameter object is reported with -100 before getSign or serialization could be
        // reached.
        if (pramts == null) {
            if (listener != null) {
                listener.onError(-100, "pramts为空");
            } else {
                SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method pramts can't be null!!!");
            }
            return;
        }
        if (listener == null) {
            SentryLogcatAdapter.e(TAG, "TVSDK: start httpRequest failed , httpRequest method listener can't be null!!!");
            return;
        }
        // Sent as a signed JSON POST; on success the listener receives the parsed token bean with
        // code 0.
        CibnUserAccesstokenRequest.getInstance().getUserAccesstokenRequest(pramts, listener);
    }

}
