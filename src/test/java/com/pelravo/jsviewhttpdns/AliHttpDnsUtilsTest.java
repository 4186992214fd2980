/*
 * AliHttpDnsUtils swaps a listed host for an address from the HTTP-DNS server, but only once HTTP
 * DNS is enabled for that host. Before that, URLs pass through unchanged and the server is never
 * asked. The tests serve the HTTP-DNS answers from HttpDnsHandler on the local server and count
 * its requests.
 */
package com.pelravo.jsviewhttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HttpDnsHandler;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AliHttpDnsUtilsTest {

    /**
     * Runs once for the class: getSingleton is shared by both tests, so the server address is set
     * before either test uses it.
     */
    @BeforeClass
    public static void pointAtLocalServer() throws Exception {
        HttpDnsHandler.register();
        AliHttpDnsUtils.setHttpDnsHostIps("127.0.0.1:" + LocalServer.port());
    }

    @Test
    public void hostInTheListIsResolvedByTheHttpDnsServerOnceEnabled() {
        HttpDnsHandler.put("media.dns-test.example", "10.20.30.40");
        AliHttpDnsUtils dns = AliHttpDnsUtils.getSingleton();
        // Adding a host to the list does not by itself enable lookups for it.
        dns.addHost("media.dns-test.example", "");
        String url = "http://media.dns-test.example/movie/1.ts";

        // Not enabled yet: the URL stays and the server is not asked.
        assertEquals(url, dns.getAlterUrl(url));
        assertTrue(LocalServer.received(HttpDnsHandler.PREFIX + "?host=media.dns-test.example").isEmpty());

        // Reporting a resolve error for the URL is what enables HTTP DNS for its host; the next
        // getAlterUrl asks the server and puts the IP in place of the host.
        dns.notifyHostResolveError(url);
        assertEquals("http://10.20.30.40/movie/1.ts", dns.getAlterUrl(url));
        // getAlterIPOnlyCache answers from the cache that the previous call filled.
        assertEquals("10.20.30.40", dns.getAlterIPOnlyCache("media.dns-test.example"));
        // Exactly one query: the cache-only read added no request.
        assertEquals(1, LocalServer.received(HttpDnsHandler.PREFIX + "?host=media.dns-test.example").size());
    }

    @Test
    public void unknownOrUnlistedHostGivesNoAddress() {
        AliHttpDnsUtils dns = AliHttpDnsUtils.getSingleton();
        dns.addHost("nowhere.dns-test.example", "");
        // Even when enabled, a host the server has no entry for yields null.
        dns.enableHttpDnsIfNeed("nowhere.dns-test.example");
        assertNull(dns.getAlterIP("nowhere.dns-test.example"));
        // A host that was never added yields null as well.
        assertNull(dns.getAlterIP("unlisted.dns-test.example"));
    }
}
