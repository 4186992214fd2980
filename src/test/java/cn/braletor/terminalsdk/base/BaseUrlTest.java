/*
 * Checks that the host package name stored in shared preferences picks the uterm host, the channel
 * code and the numeric channel id. Each step clears the cached CibnBase.packageName, so every
 * getter has to read the stored name again. The After method clears both the preference and the
 * field, so later tests start with no host package.
 */
package cn.braletor.terminalsdk.base;

import static org.junit.Assert.assertEquals;

import cn.braletor.terminalsdk.authen.BaseUrlAuthen;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseUrlTest {

    /**
     * The context is set first so SharePrefUtils has somewhere to write. Nulling the cached field
     * before saving is what makes the next getter call read the new preference.
     */
    private void hostPackage(String name) {
        SystemConfig.initContxt(RuntimeEnvironment.getApplication());
        CibnBase.packageName = null;
        SharePrefUtils.saveString("CIBN_PACKAGENAME", name);
    }

    @After
    public void forgetPackage() {
        SharePrefUtils.saveString("CIBN_PACKAGENAME", null);
        CibnBase.packageName = null;
    }

    @Test
    public void theStoredPackageNamePicksHostChannelCodeAndChannelId() {
        hostPackage("com.huawei.himovie.tv");
        assertEquals("http://cp18api.mc.cibn.cc", BaseUrl.returnUtermUrl());
        assertEquals("001", BaseUrl.getChnid_packageName());
        assertEquals("001", BaseUrlAuthen.getChnid());
        assertEquals(10100, ChnnelCibn.getChannelId());

        hostPackage("cn.braletor.ott");
        assertEquals("http://cp31api.mc.cibn.cc", BaseUrl.returnUtermUrl());
        assertEquals(10006, ChnnelCibn.getChannelId());

        // A name of no group keeps the host of the last match.
        hostPackage("com.example.other");
        assertEquals("http://cp31api.mc.cibn.cc", BaseUrl.returnUtermUrl());
        // Unlike the host, the channel id does not keep the last match's 10006; an unmatched name
        // gives 10100.
        assertEquals(10100, ChnnelCibn.getChannelId());
    }
}
