/*
 * Holds the base service addresses for user, playback-authorization, order and log requests as
 * mutable static fields, and a channel id that is resolved lazily on first read. Call setIsTest
 * before reading the getters, because only that call swaps the user and product addresses to their
 * test hosts.
 */
package cn.braletor.terminalsdk.authen;

import cn.braletor.terminalsdk.base.BaseUrl;

public class BaseUrlAuthen {

    private static String utermUrlAuthen = "http://mc.uums.tvsdk.example";      //用户中心
    private static String userAuthenUrl = "http://int.uums.tvsdk.example";      //用户中心
    private static String playerAuthenUrl = "http://playauth.uums.tvsdk.example";   //播放鉴权
    private static String productUrl = "http://int.uboss.tvsdk.example";       //用户订单相关
    private static String postLogUrl = "http://userlog.uums.tvsdk.example:8184";   //用户日志上报
    /**
     * "000" is the unresolved marker that getChnid checks; the first read that finds a non-empty
     * package-derived id replaces it, and later reads return that id.
     */
    private static String chnid = "000";

    public static final String chnid_hawei = "001";

    public static final String chnid_kangjia = "002";

    public static final String chnid_leshi = "003";

    /**
     * 用户鉴权相关
     * @param isTest
     *          是否是测试地址 true：是，false：正式环境
     */
    public static void setIsTest(boolean isTest){
        // Passing false leaves every address unchanged, so a later false call does not undo an
        // earlier true call.
        if(isTest){
            userAuthenUrl = "http://test.int.uums.tvsdk.example";
            productUrl = "http://test.int.uboss.tvsdk.example";
        }
    }

    public static String getUtermUrlAuthen() {
        return utermUrlAuthen;
    }

    public static String getUserAuthenUrl() {
        return userAuthenUrl;
    }

    public static String getPlayerAuthenUrl() {
        return playerAuthenUrl;
    }

    public static String getProductUrl() {
        return productUrl;
    }

    public static String getPostLogUrl() {
        return postLogUrl;
    }

    public static String getChnid() {
        if("000".equals(chnid)){
            // Called only for its side effects before the package-derived id is read; its return
            // value is discarded.
            BaseUrl.returnUtermUrl();
            if(!BaseUrl.getChnid_packageName().isEmpty()){
                chnid = BaseUrl.getChnid_packageName();
            }
        }
        return chnid;
    }
}
