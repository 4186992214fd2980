/*
 * Maps the host app's package name, as resolved by ChnnelCibn.setPackageName, to a server base URL
 * and, for some names, a channel code. Both results live in static fields. returnUtermUrl
 * overwrites them when a name matches and leaves them alone otherwise, so a call returns the last
 * matched URL or the initial one. getChnid_packageName only reads the code field, so
 * returnUtermUrl has to run first for that code to reflect the current package name.
 */
package cn.braletor.terminalsdk.base;

public class BaseUrl {

    /**
     * Shared by every caller in the process. It is returned unchanged when a call matches no
     * branch and no earlier call replaced it.
     */
    private static String baseUrl = "http://api.mc.cibn.cc";
    /**
     * Starts empty, and only the first four branches of returnUtermUrl assign it. After a match in
     * any later branch it keeps whatever an earlier call left.
     */
    private static String chnidCode="";
    /**
     * Resolves nothing itself. It keeps its initial value until returnUtermUrl has matched one of
     * the code-setting branches.
     */
    public static String getChnid_packageName() {
        return chnidCode;
    }

    /**
     * Resolves the package name again on every call, which reads the stored name and may write it.
     * It then picks a host by exact, case-sensitive string equality. The first matching branch
     * wins, so a name listed in more than one group gets the earlier group's values.
     */
    public static String returnUtermUrl() {
        String packageName = ChnnelCibn.setPackageName();
        // Turns a null name into an empty string so the equals tests below cannot throw. An empty
        // name matches no branch, so the call returns the previous base URL.
        if (packageName == null) {
            packageName = "";
        }

        // Only this single name gets code "001".
        if (packageName.equals("com.huawei.himovie.tv")) {
            baseUrl = "http://cp18api.mc.cibn.cc";
            chnidCode = "001";
        } else if (packageName.equals("com.letv.tv")
                || packageName.equals("com.letv.lekids")
                || packageName.equals("com.letv.lekids.")
                || packageName.equals("com.letv.micro.video")
                ) {
            // Every name in this group gets code "003" along with its own host.
            baseUrl = "http://cp21api.mc.cibn.cc";
            chnidCode = "003";
        } else if (packageName.equals("com.konka.livelauncher")) {
            // This group and the next both set code "002", so the code alone does not separate
            // them; only the hosts differ.
            baseUrl = "http://cp23api.mc.cibn.cc";
            chnidCode = "002";
        } else if (packageName.equals("com.cibn.t")
                || packageName.equals("com.cibn.tw")
                || packageName.equals("com.cibn.tu")
                || packageName.equals("com.letv.lekids")
                || packageName.equals("com.cibn.tv")
                || packageName.equals("cn.braletor.ott")
                || packageName.equals("com.cibn.tv.edu")) {
            baseUrl = "http://cp31api.mc.cibn.cc";
            chnidCode = "002";
        } else if (packageName.equals("com.pplive.androidxl")
                || packageName.equals("com.pptv.tvsports")) {
            // From this branch on, only baseUrl is assigned. If chnidCode still holds its initial
            // value, a match here leaves it that way, and getChnid_packageName keeps returning it.
            baseUrl = "http://cp61api.mc.cibn.cc";
        } else if (packageName.equals("cn.jmake.karaoke.box.xiaomi")
                || packageName.equals("cn.jmake.karaoke.box.open")
                || packageName.equals("cn.jmake.karaoke.box.ott")
                || packageName.equals("cn.jmake.karaoke.box.cibn")
                || packageName.equals("cn.jmake.karaoke.box")
                || packageName.equals("cn.jmake.karaoke.opera")
                || packageName.equals("cn.jmake.karaoke.child")) {
            baseUrl = "http://cp57api.mc.cibn.cc";
        } else if (packageName.equals("net.braletor.ott.sk")) {
            baseUrl = "http://cp68api.mc.cibn.cc";
        } else if (packageName.equals("net.myvst.v3wt")
                || packageName.equals("net.myvst.v3")
                || packageName.equals("com.vst.live")
                || packageName.equals("net.myvst.v2")) {
            // Four names share one host here. Adding a variant means adding another equals test to
            // the right group, because there is no lookup table.
            baseUrl = "http://cp33api.mc.cibn.cc";
        } else if (packageName.equals("cn.tvjoy.ott.cibn.ch")
                || packageName.equals("cn.tvjoy.ott.cibn.tcl")
                || packageName.equals("cn.tvjoy.ott.cibn")) {
            baseUrl = "http://cp72api.mc.cibn.cc";
        } else if (packageName.equals("com.ktcp.tvvideo")) {
            baseUrl = "http://cp81api.mc.cibn.cc";
        } else if (packageName.equals("com.golive.cinema")) {
            baseUrl = "http://cp44api.mc.cibn.cc";
        } else if (packageName.equals("ktv.heytap.tv")
                || packageName.equals("com.baosheng.ktv")) {
            baseUrl = "http://cp74api.mc.cibn.cc";
        } else if (packageName.equals("com.hpplay.happyplay.cibn")
                || packageName.equals("com.hpplay.happyplay.aw")) {
            baseUrl = "http://cp66api.mc.cibn.cc";
        } else if (packageName.equals("tv.huan.channelzero")) {
            baseUrl = "http://cp47api.mc.cibn.cc";
        } else if (packageName.equals("com.ixigua.android.tv.cibn")
                || packageName.equals("com.ixigua.android.tv.wasu")) {
            baseUrl = "http://cp24api.mc.cibn.cc";
        } else if (packageName.equals("com.teetaa.fhzq")) {
            baseUrl = "http://cp48api.mc.cibn.cc";
        } else if (packageName.equals("com.mofang.video")
                || packageName.equals("com.changhong.system.launcher.v2")) {
            baseUrl = "http://cp75api.mc.cibn.cc";
        } else if (packageName.equals("cn.krcom.tv.betaold")
                || packageName.equals("cn.krcom.tv.beta21")
                || packageName.equals("cn.krcom.tv.http")
                || packageName.equals("cn.krcom.tv.simu")
                || packageName.equals("cn.krcom.tv.betaphone")
                || packageName.equals("cn.krcom.tv.beta42")
                || packageName.equals("cn.krcom.tv.beta215")
                || packageName.equals("cn.krcom.tv.betatwo")
                || packageName.equals("cn.krcom.tv.betaone")
                || packageName.equals("cn.krcom.tv.beta1")
                || packageName.equals("cn.krcom.tv.previewyx")
                || packageName.equals("cn.krcom.tv")
                || packageName.equals("cn.krcom.tv.preview")
                || packageName.equals("cn.krcom.tv.beta")) {
             // Fourteen build variants of one app all resolve to the same host.
             baseUrl = "http://cp63api.mc.cibn.cc";
        } else if (packageName.equals("com.cibnhealth.ott.community")) {
            // Matching is exact, so a name and the same name with an added suffix are separate
            // entries. This suffixed name is matched here, while the base name falls through to
            // the eight-name group further down.
            baseUrl = "http://cp65api.mc.cibn.cc";
        } else if (packageName.equals("cn.braletor.grand")) {
            baseUrl = "http://cp64api.mc.cibn.cc";
        } else if (packageName.equals("com.autohome.ahtvproject")) {
            baseUrl = "http://cp76api.mc.cibn.cc";
        } else if (packageName.equals("com.tvtb.cibn")) {
            baseUrl = "http://cp52api.mc.cibn.cc";
        } else if (packageName.equals("com.huanxi.tv")) {
            baseUrl = "http://cp35api.mc.cibn.cc";
        } else if (packageName.equals("com.dancetv.bokecc.sqaredancetv")) {
            baseUrl = "http://cp36api.mc.cibn.cc";
        } else if (packageName.equals("com.harchern.xhcf")) {
            baseUrl = "http://cp37api.mc.cibn.cc";
        } else if (packageName.equals("com.vcinema.client.tv")) {
            baseUrl = "http://cp54api.mc.cibn.cc";
        } else if (packageName.equals("com.iloushu.www.tv")
                || packageName.equals("com.golf_channel_cibn.www.tv")
                || packageName.equals("com.dlcxy.xctv")) {
            baseUrl = "http://cp39api.mc.cibn.cc";
        } else if (packageName.equals("cn.cibnpad.guttv.edu")
                || packageName.equals("cn.braletor.guttv.edu")
                || packageName.equals("cn.braletor.guttv.edu.jinling")
                || packageName.equals("cn.braletor.ott.guttv.xihongshi")
                ||packageName.equals("com.cibnhealth.ott")
                || packageName.equals("cn.braletor.ott.senyu.happykid")
                || packageName.equals("cn.braletor.ott.jingshang.zhuizheng")
                || packageName.equals("cn.braletor.ott.jingshang.cnculture")) {
            // Eight names from several namespaces share this single host.
            baseUrl = "http://cp70api.mc.cibn.cc";
        } else if (packageName.equals("com.hiveview.dcp.cibn")) {
            baseUrl = "http://cp53api.mc.cibn.cc";
        } else if (packageName.equals("cc.cibn.tv.kaibo")
                || packageName.equals("cn.cibn.elebusiness")) {
            baseUrl = "http://cp43api.mc.cibn.cc";
        } else if (packageName.equals("com.ts.launcher")
                || packageName.equals("com.travelink.upgrade")
                || packageName.equals("com.travelink.ehotel")) {
            baseUrl = "http://cp77api.mc.cibn.cc";
        } else if (packageName.equals("com.didi.czp")) {
            baseUrl = "http://cp58api.mc.cibn.cc";
        } else if (packageName.equals("com.ihuman.pinyin.ott")
                || packageName.equals("com.hongen.app.word.ott")
                || packageName.equals("com.ihuman.imath.ott")
                || packageName.equals("com.ihuman.english")
                || packageName.equals("com.ihuman.ibaike.ott")
                || packageName.equals("com.ihuman.art")) {
            baseUrl = "http://cp78api.mc.cibn.cc";
        } else if (packageName.equals("com.hassmedia.hotellauncher")
                || packageName.equals("com.jinjiang.launcher")
                || packageName.equals("com.hassmedia.cloudlauncher")
                || packageName.equals("com.hassmedia.tvlauncher")
                || packageName.equals("com.hassmedia.games")) {
            baseUrl = "http://cp79api.mc.cibn.cc";
        } else if (packageName.equals("com.cibn.superapp")) {
            baseUrl = "http://cp27api.mc.cibn.cc";
        } else if (packageName.equals("com.live.cabletv")
                || packageName.equals("com.dangbei.oslive")) {
            baseUrl = "http://cp55api.mc.cibn.cc";
        } else if (packageName.equals("com.lmd.soundforceapp.master")) {
            baseUrl = "http://cp50api.mc.cibn.cc";
        } else if (packageName.equals("com.zhongke.games")) {
            baseUrl = "http://cp28api.mc.cibn.cc";
        } else if (packageName.equals("com.elong.etv")) {
            baseUrl = "http://cp82api.mc.cibn.cc";
        } else if (packageName.equals("com.dangbei.TVHomeLauncher")) {
            baseUrl = "http://cp89api.mc.cibn.cc";
        } else if (packageName.equals("com.xiaomatv.artaiclass")) {
            baseUrl = "http://cp80api.mc.cibn.cc";
        } else if (packageName.equals("com.jiyingxia.mall.tv")) {
            baseUrl = "http://cp93api.mc.cibn.cc";
        } else if (packageName.equals("com.zunbokids.chineseword.ott")) {
            baseUrl = "http://cp95api.mc.cibn.cc";
        }else if (packageName.equals("com.seahorse.literacy") ||
                packageName.equals("com.seahorse.xmb")) {
            // Last branch, with no else: an unlisted name changes neither field.
            baseUrl = "http://cp94api.mc.cibn.cc";
        } 

        // Returns the static field rather than a local value. A non-matching call therefore gets
        // whatever an earlier call or the initial value left there.
        return baseUrl;
    }


}
