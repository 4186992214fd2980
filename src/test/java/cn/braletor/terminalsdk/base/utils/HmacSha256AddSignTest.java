/*
 * Checks HmacSha256AddSign against an HMAC-SHA256 computed separately with javax.crypto. The
 * signed text is the non-empty fields as key=value pairs joined by & in name order, with the key
 * appended. The resulting sign is also stored on the params object.
 */
package cn.braletor.terminalsdk.base.utils;

import static org.junit.Assert.assertEquals;

import cn.braletor.terminalsdk.bean.pramts.UserAuthenPramts;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmacSha256AddSignTest {

    /**
     * Returns lower-case hex of HMAC-SHA256 over the UTF-8 text, two digits per byte, so the
     * 32-byte MAC gives 64 characters.
     */
    private static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void signsTheSortedPresentFieldsWithTheKeyAppended() throws Exception {
        UserAuthenPramts pramts = new UserAuthenPramts("K1", 0, "c1", "u9", "", 100);

        String sign = HmacSha256AddSign.getUserAuthenPramtsSign(pramts);

        // The empty uuid is left out and ts=100 is kept, giving channelid, ts, uniqid in name
        // order, followed directly by K1.
        assertEquals(hmac("channelid=c1&ts=100&uniqid=u9K1", "K1"), sign);
        assertEquals(sign, pramts.getSign());
    }

    @Test
    public void datatypeTwoSignsOnlyTheUuidAndNoKeyGivesNoSign() throws Exception {
        UserAuthenPramts pramts = new UserAuthenPramts("K1", 2, "", "u9", "id7", 0);
        // With datatype 2 only uuid=id7 is signed, even though uniqid u9 is set.
        assertEquals(hmac("uuid=id7K1", "K1"), HmacSha256AddSign.getUserAuthenPramtsSign(pramts));

        // An empty key yields an empty sign rather than a MAC.
        assertEquals("", HmacSha256AddSign.getUserAuthenPramtsSign(new UserAuthenPramts("", 0, "c1", "u9", "", 100)));
    }
}
