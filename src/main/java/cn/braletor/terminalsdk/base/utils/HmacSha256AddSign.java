/*
 * Builds request signatures for the SDK's user, order, log and playback requests, plus a plain
 * SHA-1 hex helper. Each sign method gathers the request's non-empty fields into a TreeMap keyed
 * by field name, so the pairs are joined with "&" in ascending key order. It then appends the
 * secret k1 directly after the last pair and runs HMAC-SHA256 over that string, using the same k1
 * as the key. The result is a lowercase hex string; most methods store it on the request through
 * setSign. Many methods then clear k1 on the request, so each such request can be signed only
 * once.
 */
package cn.braletor.terminalsdk.base.utils;

import android.text.TextUtils;

import cn.braletor.terminalsdk.authen.BaseUrlAuthen;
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

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static methods and no state, so the sign methods can be called from any thread; each
 * call builds its own map, buffer and Mac instance.
 */
public class HmacSha256AddSign {

    /**
     * 计算并返回sign值
     * 
     * @param param 需要加密的字符串
     * @param k1 秘钥
     * @return sign加密的串
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String calculateHMAC(String param, String k1)
            throws InvalidKeyException, NoSuchAlgorithmException {

        Mac sha256_HMAC = null;
        // k1.getBytes() and param.getBytes() use the platform default charset, so both sides must
        // encode non-ASCII keys and parameters the same way to get matching signatures.
        SecretKeySpec secret_key = new SecretKeySpec(k1.getBytes(), "HmacSHA256");
        sha256_HMAC = Mac.getInstance("HmacSHA256");
        sha256_HMAC.init(secret_key);
        // HmacSHA256 gives 32 bytes, so the returned string is always 64 lowercase hex characters,
        // whatever the length of param.
        param = bytesToHex(sha256_HMAC.doFinal(param.getBytes()));
        return param;
    }

    /**
     * Turns a digest into lowercase hex, two characters per byte, in the same order as the input
     * array.
     */
    private static String bytesToHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // For a byte argument, Formatter adds 256 to negative values before formatting, so a
            // byte of -1 prints as "ff" rather than a sign-extended int; each byte therefore
            // yields exactly two characters.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    /**
     * 登录认证 getUserAuthenPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserAuthenPramtsSign(UserAuthenPramts pramts) {

        // A null request or an empty k1 returns "" and leaves the request's sign unchanged, so a
        // caller cannot tell these two cases apart from the return value alone.
        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        // TreeMap sorts keys in natural String order, which fixes the order of the pairs
        // regardless of the order of the put calls below. The map's value is the full "name=value"
        // pair, so the loop only has to join values.
        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        // The datatype picks which identifier is signed: 1 signs only uniqid, 2 signs only uuid,
        // and any other value signs whichever of the two is non-empty. A datatype of 2 with an
        // empty uuid therefore signs neither identifier.
        if (pramts.getDatatype() == 1) {
            if (!TextUtils.isEmpty(pramts.getUniqid()))
                sMap.put("uniqid", "uniqid=" + pramts.getUniqid());
        } else if (pramts.getDatatype() == 2) {
            // 用户退出或token失效再次认证时,datatype=2，pramts.getUuid()
            if (!TextUtils.isEmpty(pramts.getUuid()))
                sMap.put("uuid", "uuid=" + pramts.getUuid());
        } else {
            // 游客认证时,datatype=0，pramts.getUniqid（）
            if (!TextUtils.isEmpty(pramts.getUniqid()))
                sMap.put("uniqid", "uniqid=" + pramts.getUniqid());
            // 用户退出或tocken失效再次认证时
            if (!TextUtils.isEmpty(pramts.getUuid()))
                sMap.put("uuid", "uuid=" + pramts.getUuid());
        }

        // ts is signed only when it is positive; a ts of 0 drops the pair entirely instead of
        // signing "ts=0".
        if (pramts.getTs() > 0)
            sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();

        // Joins the pairs with "&" and no separator before the first one. For example, channelid
        // "abc" and ts 100 give "channelid=abc&ts=100"; if the map is empty, the buffer stays
        // empty and only k1 gets signed.
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }

        // k1 is appended with no "&", so with k1 "K" the signed text is "channelid=abc&ts=100K".
        // The same k1 is also the HMAC key.
        String encryptStr = sb.append(k1).toString();
        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        // This method keeps k1 on the request after signing, so it can be signed again. Most other
        // sign methods here null k1 instead.
        pramts.setSign(encryptStr);

        return encryptStr;

    }

    /**
     * 注册接口 getUserRegisterPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserRegisterPramtsSign(UserRegisterPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";

        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        if (!TextUtils.isEmpty(pramts.getUniqid()))
            sMap.put("uniqid", "uniqid=" + pramts.getUniqid());

        if (!TextUtils.isEmpty(pramts.getMobile()))
            sMap.put("mobile", "mobile=" + pramts.getMobile());

        if (!TextUtils.isEmpty(pramts.getEmail()))
            sMap.put("email", "email=" + pramts.getEmail());

        if (!TextUtils.isEmpty(pramts.getUname()))
            sMap.put("uname", "uname=" + pramts.getUname());

        // Unlike in the authentication sign, ts is always included here, even when it is zero or
        // negative.
        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }

        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        // Clearing k1 makes a second call on the same request return "" at the k1 check, while the
        // sign set above stays on the request.
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 登录接口 getUserSigninPramtsSign
     *
     * @param pramts 加密参数
     */
    public static String getUserSigninPramtsSign(UserSigninPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        // logintype is always signed, whatever its value. The other fields in this method are
        // signed only when non-empty.
        sMap.put("logintype", "logintype=" + pramts.getLogintype());

        // The nested nickname is signed only when the globally configured channel id equals "001",
        // so the same request can produce different signatures under different channel settings.
        if ("001".equals(BaseUrlAuthen.getChnid())) {

            if (pramts.getSrclogininfo() != null && !TextUtils.isEmpty(pramts.getSrclogininfo().getNickname()))
                sMap.put("srclogininfo.nickname", "srclogininfo.nickname=" + pramts.getSrclogininfo().getNickname());

        }

        if (!TextUtils.isEmpty(pramts.getUniqid()))
            sMap.put("uniqid", "uniqid=" + pramts.getUniqid());

        if (!TextUtils.isEmpty(pramts.getPasswd()))
            sMap.put("passwd", "passwd=" + pramts.getPasswd());

        if (!TextUtils.isEmpty(pramts.getUkey()))
            sMap.put("ukey", "ukey=" + pramts.getUkey());

        // Sorted order here is channelid, logintype, passwd, srclogininfo.nickname, ts, ukey,
        // uniqid. "ukey" comes before "uniqid" because 'k' sorts before 'n'.
        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 第三方绑定接口 getUserBindthirdPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserBindthirdPramtsSign(UserBindthirdPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        if (!TextUtils.isEmpty(pramts.getUuid()))
            sMap.put("uuid", "uuid=" + pramts.getUuid());

        // A datatype of 1 signs uniqid; any other value signs subuuid instead. Exactly one of the
        // two is considered, never both.
        if (pramts.getDatatype() == 1) {
            if (!TextUtils.isEmpty(pramts.getUniqid()))
                sMap.put("uniqid", "uniqid=" + pramts.getUniqid());
        } else {
            if (!TextUtils.isEmpty(pramts.getSubuuid()))
                sMap.put("subuuid", "subuuid=" + pramts.getSubuuid());
        }

        if (!TextUtils.isEmpty(pramts.getNickname()))
            sMap.put("nickname", "nickname=" + pramts.getNickname());

        if (!TextUtils.isEmpty(pramts.getHeadimgurl()))
            sMap.put("headimgurl", "headimgurl=" + pramts.getHeadimgurl());

        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 刷新token接口 getUserAccesstokenPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserAccesstokenPramtsSign(UserAccesstokenPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        if (!TextUtils.isEmpty(pramts.getRefreshtoken()))
            sMap.put("refreshtoken", "refreshtoken=" + pramts.getRefreshtoken());

        // With channelid "c1", refreshtoken "r" and ts 5, the signed text is
        // "channelid=c1&refreshtoken=r&ts=5" followed by k1.
        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 解除第三方绑定接口 getUserUnbindthirdPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserUnbindthirdPramtsSign(UserUnbindthirdPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        if (!TextUtils.isEmpty(pramts.getUuid()))
            sMap.put("uuid", "uuid=" + pramts.getUuid());

        // The identifier choice matches the binding sign: datatype 1 uses uniqid, anything else
        // uses subuuid.
        if (pramts.getDatatype() == 1) {
            if (!TextUtils.isEmpty(pramts.getUniqid()))
                sMap.put("uniqid", "uniqid=" + pramts.getUniqid());
        } else {
            if (!TextUtils.isEmpty(pramts.getSubuuid()))
                sMap.put("subuuid", "subuuid=" + pramts.getSubuuid());
        }

        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 退出接口 getUserSignoffPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserSignoffPramtsSign(UserSignoffPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        // Only channelid and ts are signed, so two sign-off requests with the same channel,
        // timestamp and k1 produce the same signature.
        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * Signs the same two fields as the sign-off request, channelid when non-empty and ts always,
     * and then clears k1 from the request.
     */
    public static String getUserSignoutPramtsSign(UserSignoutPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 用户详情接口 getUserDetailsPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserDetailsPramtsSign(UserDetailsPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("channelid", "channelid=" + pramts.getChannelid());

        // Only channelid and ts are signed for user details.
        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        // k1 is left on the request here, so the same object can be signed again with a fresh ts.
        pramts.setSign(encryptStr);
        return encryptStr;

    }

    /**
     * 创建预订单接口 getUserPreorderPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserPreorderPramtsSign(UserPreorderPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChnid()))
            sMap.put("chnid", "chnid=" + pramts.getChnid());

        if (!TextUtils.isEmpty(pramts.getTid()))
            sMap.put("tid", "tid=" + pramts.getTid());

        if (!TextUtils.isEmpty(pramts.getOrderid()))
            sMap.put("orderid", "orderid=" + pramts.getOrderid());

        if (!TextUtils.isEmpty(pramts.getUuid()))
            sMap.put("uuid", "uuid=" + pramts.getUuid());

        if (!TextUtils.isEmpty(pramts.getUid()))
            sMap.put("uid", "uid=" + pramts.getUid());

        if (!TextUtils.isEmpty(pramts.getPid()))
            sMap.put("pid", "pid=" + pramts.getPid());

        if (!TextUtils.isEmpty(pramts.getPname()))
            sMap.put("pname", "pname=" + pramts.getPname());

        // ptype, payfee and feetype are always signed, because they are not checked for emptiness
        // the way the string fields above are.
        sMap.put("ptype", "ptype=" + pramts.getPtype());

        sMap.put("payfee", "payfee=" + pramts.getPayfee());

        if (!TextUtils.isEmpty(pramts.getOrdertime()))
            sMap.put("ordertime", "ordertime=" + pramts.getOrdertime());

        sMap.put("feetype", "feetype=" + pramts.getFeetype());

        sMap.put("ts", "ts=" + pramts.getTs());

        // Sorted order is chnid, feetype, orderid, ordertime, payfee, pid, pname, ptype, tid, ts,
        // uid, uuid. For example, "orderid" precedes "ordertime" because 'i' sorts before 't'
        // after the shared "order".
        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 同步订单接口 getUserOrdersyncPramtsSign
     * 
     * @param pramts 加密参数
     */
    public static String getUserOrdersyncPramtsSign(UserOrdersyncPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";
        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        if (!TextUtils.isEmpty(pramts.getChnid()))
            sMap.put("chnid", "chnid=" + pramts.getChnid());

        if (!TextUtils.isEmpty(pramts.getTid()))
            sMap.put("tid", "tid=" + pramts.getTid());

        if (!TextUtils.isEmpty(pramts.getOrderid()))
            sMap.put("orderid", "orderid=" + pramts.getOrderid());

        if (!TextUtils.isEmpty(pramts.getUuid()))
            sMap.put("uuid", "uuid=" + pramts.getUuid());

        if (!TextUtils.isEmpty(pramts.getUid()))
            sMap.put("uid", "uid=" + pramts.getUid());

        // "uni_pid" sorts after "uid" and before "uuid", because 'n' falls between 'i' and 'u'.
        if (!TextUtils.isEmpty(pramts.getUni_pid()))
            sMap.put("uni_pid", "uni_pid=" + pramts.getUni_pid());

        if (!TextUtils.isEmpty(pramts.getPid()))
            sMap.put("pid", "pid=" + pramts.getPid());

        if (!TextUtils.isEmpty(pramts.getPname()))
            sMap.put("pname", "pname=" + pramts.getPname());

        sMap.put("ptype", "ptype=" + pramts.getPtype());

        sMap.put("payfee", "payfee=" + pramts.getPayfee());

        if (!TextUtils.isEmpty(pramts.getPaytype()))
            sMap.put("paytype", "paytype=" + pramts.getPaytype());

        if (!TextUtils.isEmpty(pramts.getOrdertime()))
            sMap.put("ordertime", "ordertime=" + pramts.getOrdertime());

        sMap.put("feetype", "feetype=" + pramts.getFeetype());

        // A paystatus of 0 leaves the pair out of the signature, while any other value, negative
        // ones included, is signed.
        if (pramts.getPaystatus() != 0)
            sMap.put("paystatus", "paystatus=" + pramts.getPaystatus());

        if (!TextUtils.isEmpty(pramts.getTradeno()))
            sMap.put("tradeno", "tradeno=" + pramts.getTradeno());

        // ts is always signed here, so the order signature changes with every timestamp even when
        // nothing else changes.
        sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();
        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        pramts.setSign(encryptStr);
        pramts.setK1(null);
        return encryptStr;

    }

    /**
     * 上报日志参数加密
     */
    public static String getPlayerLogSign(String chnid, PlayerLogBase base) {

        if (base == null)
            return "";
        if (TextUtils.isEmpty(chnid))
            return "";

        // The log signature takes its secret from the chnid argument rather than from the request,
        // so that argument is both the appended suffix and the HMAC key.
        String k1 = chnid;

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        // These four pairs are added without emptiness checks; a null value is concatenated as the
        // text "null", for example "uuid=null". Their key order chnid, cmdid, ts, uuid is already
        // alphabetical.
        sMap.put("chnid", "chnid=" + base.getChnid());

        sMap.put("cmdid", "cmdid=" + base.getCmdid());

        sMap.put("ts", "ts=" + base.getTs());

        sMap.put("uuid", "uuid=" + base.getUuid());

        StringBuffer sb = new StringBuffer();

        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }
        String encryptStr = sb.append(k1).toString();

        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        // Nothing is written back to base; the caller must take the signature from the return
        // value.
        return encryptStr;

    }

    /**
     * 播放验证接口
     */
    public static String getPlayerAuthenSign(PlayerAuthenPramts pramts) {

        if (pramts == null)
            return "";
        if (TextUtils.isEmpty(pramts.getK1()))
            return "";

        String k1 = pramts.getK1();

        TreeMap<String, String> sMap = new TreeMap<String, String>();

        // channelid is signed under the key "chnid" here, not "channelid" as in the user requests,
        // so it sorts first among these keys.
        if (!TextUtils.isEmpty(pramts.getChannelid()))
            sMap.put("chnid", "chnid=" + pramts.getChannelid());

        if (!TextUtils.isEmpty(pramts.getTid()))
            sMap.put("tid", "tid=" + pramts.getTid());

        if (!TextUtils.isEmpty(pramts.getUuid()))
            sMap.put("uuid", "uuid=" + pramts.getUuid());

        if (!TextUtils.isEmpty(pramts.getMediacode()))
            sMap.put("mediacode", "mediacode=" + pramts.getMediacode());

        if (!TextUtils.isEmpty(pramts.getUni_product_pkgid()))
            sMap.put("uni_product_pkgid", "uni_product_pkgid=" + pramts.getUni_product_pkgid());

        if (!TextUtils.isEmpty(pramts.getUni_pid()))
            sMap.put("uni_pid", "uni_pid=" + pramts.getUni_pid());

        if (!TextUtils.isEmpty(pramts.getDeviceid()))
            sMap.put("deviceid", "deviceid=" + pramts.getDeviceid());

        // As in the authentication sign, ts is included only when it is positive.
        if (pramts.getTs() > 0)
            sMap.put("ts", "ts=" + pramts.getTs());

        StringBuffer sb = new StringBuffer();

        for (String str : sMap.keySet()) {
            if (sb.length() == 0) {
                sb.append(sMap.get(str));
            } else {
                sb.append("&");
                sb.append(sMap.get(str));
            }
        }

        String encryptStr = sb.append(k1).toString();
        try {
            encryptStr = HmacSha256AddSign.calculateHMAC(encryptStr, k1);
        } catch (Exception e) {
        }
        // The request keeps k1 after signing, as in the authentication and user-details signs.
        pramts.setSign(encryptStr);

        return encryptStr;

    }

    /**
     * Returns the SHA-1 digest of info as 40 lowercase hex characters. It uses no key and is
     * separate from the HMAC signing above.
     */
    public static String getSHA1(String info) {

        String encode = "";
        try {
            // sha1加密开始
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // Unlike calculateHMAC, this encodes the input explicitly as UTF-8, so the result does
            // not depend on the device's default charset.
            byte[] bs = sha.digest(info.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes "ff" instead
                // of "ffffffff". Values below 16 give one digit and get a leading '0' just below.
                String value = Integer.toHexString(b & 0xFF);
                if (value.length() == 1) {
                    sb.append('0');
                }
                sb.append(value);
            }
            encode = sb.toString();
            // sha1加密结束
        } catch (Exception e) {
            Lg.i("getSHA256", "tid error ========" + info);
            // If digesting throws, the method logs the input and returns info itself unchanged
            // instead of a hash.
            encode = info;
        }

        return encode;

    }

}
