package cn.braletor.terminalsdk.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.braletor.terminalsdk.authen.interfc.PlayerAuthenListener;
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
import cn.braletor.terminalsdk.bean.UserAccesstokenBean;
import cn.braletor.terminalsdk.bean.UserDetailsBean;
import cn.braletor.terminalsdk.bean.UserOrdersyncBean;
import cn.braletor.terminalsdk.bean.UserPreorderBean;
import cn.braletor.terminalsdk.bean.UserRegisterBean;
import cn.braletor.terminalsdk.bean.UserSigninBean;
import cn.braletor.terminalsdk.bean.UserSignoffBean;
import cn.braletor.terminalsdk.bean.UserSignoutBean;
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

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class CibnUserAuthenTest {

    /** One listener call: onSuccess (ok) or onError, with its code and value. */
    private static final class Answer {
        final boolean ok;
        final int code;
        final Object value;

        Answer(boolean ok, int code, Object value) {
            this.ok = ok;
            this.code = code;
            this.value = value;
        }
    }

    private final LinkedBlockingQueue<Answer> answers = new LinkedBlockingQueue<>();
    private String k1;

    /** Every listener of the API, each reporting into answers. */
    private final class Listener implements UserRegisterListener, UserSigninListener, UserDetailsListener,
            UserAccesstokenListener, UserBindthirdListener, UserUnbindthirdListener, UserSignoutListener,
            UserSignoffListener, UserPreorderListener, UserOrdersyncListener, UserAuthenListener, PlayerAuthenListener {
        void ok(int code, Object value) {
            answers.add(new Answer(true, code, value));
        }

        @Override public void onSuccess(int code, UserRegisterBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, UserSigninBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, UserDetailsBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, UserAccesstokenBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, String msg) { ok(code, msg); }
        @Override public void onSuccess(int code, UserSignoutBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, UserSignoffBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, UserPreorderBean bean) { ok(code, bean); }
        @Override public void onSuccess(int code, UserOrdersyncBean bean) { ok(code, bean); }

        @Override
        public void onError(int code, String msg) {
            answers.add(new Answer(false, code, msg));
        }
    }

    private final Listener listener = new Listener();
    private final CibnUserAuthen api = CibnUserAuthen.getInstance();

    @Before
    public void setUp() throws Exception {
        TerminalSdkHandlers.install();
        k1 = TerminalSdkHandlers.channelKey("c1");
    }

    private Answer next() throws InterruptedException {
        Answer answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    private static long ts() {
        return System.currentTimeMillis() / 1000;
    }

    private Answer register(String key, String uniqid) throws InterruptedException {
        api.getUserRegister(new UserRegisterPramts(key, "c1", uniqid, "13800000000", "", uniqid, ts()), listener);
        return next();
    }

    private Answer signin(String uniqid) throws InterruptedException {
        api.getUserSignin(new UserSigninPramts(k1, "c1", 1, uniqid, ts(), null), listener);
        return next();
    }

    private Answer details(String accesstoken) throws InterruptedException {
        api.getUserDetails(new UserDetailsPramts(k1, "c1", accesstoken, ts()), listener);
        return next();
    }

    @Test
    public void registeredAccountSignsInAndUnknownOneCannot() throws Exception {
        assertFalse(signin("alice").ok);

        Answer registered = register(k1, "alice");
        assertTrue(registered.ok);
        String uuid = ((UserRegisterBean) registered.value).getData().getUuid();

        Answer signedIn = signin("alice");
        assertTrue(signedIn.ok);
        assertEquals(uuid, ((UserSigninBean) signedIn.value).getData().getString("uuid"));
        assertFalse(signin("mallory").ok);
    }

    @Test
    public void signedInAccountIsReadRefreshedBoundAndSignedOff() throws Exception {
        String uuid = ((UserRegisterBean) register(k1, "bob").value).getData().getUuid();
        JSONObject session = ((UserSigninBean) signin("bob").value).getData();
        assertEquals("bob", ((UserDetailsBean) details(session.getString("accesstoken")).value).getData().getString("uniqid"));

        api.getUserAccesstoken(new UserAccesstokenPramts(k1, "c1", "", session.getString("refreshtoken"), ts()), listener);
        String token = ((UserAccesstokenBean) next().value).getData().getString("accesstoken");
        assertFalse(details(session.getString("accesstoken")).ok);

        api.getUserBindthird(new UserBindthirdPramts(k1, 1, "c1", uuid, "bob", "Bob", "", "wx-1", ts()), listener);
        assertTrue(next().ok);
        assertEquals("wx-1", ((UserDetailsBean) details(token).value).getData().getJSONArray("binds").get(0));
        api.getUserUnbindthird(new UserUnbindthirdPramts(k1, 1, "c1", uuid, "bob", "wx-1", ts()), listener);
        assertTrue(next().ok);
        assertTrue(((UserDetailsBean) details(token).value).getData().getJSONArray("binds").isEmpty());

        api.getUserSignout(new UserSignoutPramts(k1, "c1", token, ts()), listener);
        assertEquals(0, ((UserSignoutBean) next().value).getErrcode());
        assertFalse(details(token).ok);
        api.getUserSignoff(new UserSignoffPramts(k1, 1, "c1", "", "bob", uuid, ts()), listener);
        assertEquals(0, ((UserSignoffBean) next().value).getErrcode());
        assertFalse(signin("bob").ok);
    }

    @Test
    public void badSignatureEndsInTheListenersError() throws Exception {
        Answer refused = register("not-the-channel-key", "carol");

        assertFalse(refused.ok);
        assertEquals(-504, refused.code);
        assertFalse(signin("carol").ok);
    }

    @Test
    public void userAndPlaybackAuthorisationAreDenied() throws Exception {
        api.getUserAuthen(new UserAuthenPramts(k1, 1, "c1", "alice", "", ts()), listener);
        Answer user = next();
        assertEquals(403100, user.code);

        CibnPlayerAuthen.getInstance().getPlayerAuthen(
                new PlayerAuthenPramts(k1, "c1", "T1", "U1", "m-1", ts(), "1"), listener);
        assertEquals(1, next().code);
    }

    @Test
    public void orderStaysUnpaidUntilThePaymentIsConfirmed() throws Exception {
        api.getUserPreorder(new UserPreorderPramts(k1, "c1", "T1", "", "U1", "U1", "p-1", "Film", 1, 500,
                "20260101120000", 1, ts(), "tok"), listener);
        JSONObject order = ((UserPreorderBean) next().value).getData();
        assertEquals(0, order.getIntValue("paystatus"));

        UserOrdersyncBean claimed = sync(order.getString("orderid"));
        assertEquals(0, claimed.getData().getIntValue("paystatus"));
        assertTrue(claimed.getErrcode() != 0);

        TerminalSdkHandlers.setOrderPaid(order.getString("orderid"));
        assertEquals(1, sync(order.getString("orderid")).getData().getIntValue("paystatus"));
    }

    /** An order sync that claims the order paid. */
    private UserOrdersyncBean sync(String orderid) throws InterruptedException {
        UserOrdersyncPramts pramts = new UserOrdersyncPramts(k1, "c1", "T1", orderid, "U1", "U1", "", "p-1", "Film",
                1, 500, "card", "20260101120000", 1, ts(), null, "", "", "", "", "tok");
        pramts.setPaystatus(1);
        pramts.setTradeno("trade-1");
        api.getUserOrdersync(pramts, listener);
        Answer answer = next();
        assertTrue(answer.ok);
        return (UserOrdersyncBean) answer.value;
    }
}
