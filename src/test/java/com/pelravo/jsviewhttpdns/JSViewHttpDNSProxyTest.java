/*
 * JSViewHttpDNSProxy resolves hosts named in its hosts list through HTTP DNS when the system
 * cannot resolve them, and passes other names on to system DNS. The saved IPs can be read back
 * through HttpDnsControlAdapter. TimeOfWorld takes the world time from a time server's Date header
 * and stores it in SharedPreferences.
 */
package com.pelravo.jsviewhttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.HttpDnsHandler;
import stubserver.LocalServer;
import stubserver.WorldTimeHandler;

/** The HTTP-DNS fallback of the app's HTTP client, and the world time it rests on. */
@RunWith(RobolectricTestRunner.class)
public class JSViewHttpDNSProxyTest {

    /**
     * The probe URL is left empty, so each entry carries only the host name.
     */
    private static JSViewHttpDNSProxy.HostInfo host(String name) {
        JSViewHttpDNSProxy.HostInfo info = new JSViewHttpDNSProxy.HostInfo();
        info.host = name;
        info.probeUrl = "";
        return info;
    }

    @Test
    public void unresolvableListedHostsGetTheirOwnHttpDnsIps() throws Exception {
        HttpDnsHandler.register();
        AliHttpDnsUtils.setHttpDnsHostIps("127.0.0.1:" + LocalServer.port());
        HttpDnsHandler.put("one.nodns.example", "10.0.0.1");
        HttpDnsHandler.put("two.nodns.example", "10.0.0.2");
        Application app = RuntimeEnvironment.getApplication();
        JSViewHttpDNSProxy proxy = new JSViewHttpDNSProxy(app);
        ArrayList<JSViewHttpDNSProxy.HostInfo> hosts = new ArrayList<>(List.of(host("one.nodns.example"), host("two.nodns.example")));
        // The list is updated through a static method after the proxy was built, and this proxy
        // still sees the new list.
        JSViewHttpDNSProxy.updateHostsList(app, hosts);

        // These .example names have no system DNS entry, so each lookup returns only the address
        // HttpDnsHandler serves for that host.
        assertEquals(List.of(InetAddress.getByName("10.0.0.1")), proxy.lookup("one.nodns.example"));
        assertEquals(List.of(InetAddress.getByName("10.0.0.2")), proxy.lookup("two.nodns.example"));
        // A separate adapter over the same proxy reads back the IP each host was resolved to.
        HttpDnsControlAdapter saved = new HttpDnsControlAdapter(proxy);
        assertEquals("10.0.0.1", saved.getSavedIp("one.nodns.example"));
        assertEquals("10.0.0.2", saved.getSavedIp("two.nodns.example"));
        try {
            proxy.lookup("unlisted.nodns.example");
            // AssertionError is an Error, not an Exception, so it escapes the catch below and
            // fails the test if lookup returns normally.
            throw new AssertionError("an unlisted host is left to the system DNS");
        } catch (Exception expected) {
            // lookup passes the system DNS's checked exception on undeclared.
            assertTrue(expected instanceof UnknownHostException);
            // The unlisted name was never sent to the HTTP-DNS server.
            assertTrue(LocalServer.received(HttpDnsHandler.PREFIX + "?host=unlisted").isEmpty());
        }
    }

    @Test
    public void worldTimeIsTakenFromTheTimeServersDateHeader() throws Exception {
        WorldTimeHandler.register();
        Application app = RuntimeEnvironment.getApplication();
        // init gives TimeOfWorld the application, whose "TimeOfWorld" preferences hold the stored
        // time.
        TimeOfWorld.init(app);

        TimeOfWorld.refreshWorldTimeFromNet(false);

        // The first request to the time server is a HEAD: only the response headers are needed.
        assertEquals("HEAD", LocalServer.received(WorldTimeHandler.PREFIX).get(0).method);
        long base = app.getSharedPreferences("TimeOfWorld", 0).getLong("baseWorldTime", 0L);
        // The local server's Date header comes from this machine's clock, so the stored base must
        // fall within 5 s of System.currentTimeMillis().
        assertTrue(base + " vs now", Math.abs(base - System.currentTimeMillis()) < 5000L);
    }
}
