/*
 * Serves as one step of a request chain with two modes fixed at construction. Mode 0 builds a
 * strategy from the chain's request. With neither a request nor a response in that strategy it
 * answers 504 "Unsatisfiable Request (only-if-cached)". With only a response it returns that
 * response, with a body-less copy attached as cacheResponse. Otherwise it proceeds down the chain
 * and attaches body-less copies of both responses. Any other mode asks the call for a codec
 * configured from the chain's timeouts and the client's settings, records the codec on the call,
 * and continues the chain with it.
 */
package y0;

import a1.h_2;

import io.sentry.hints.i;
import io.sentry.l_2;
import io.sentry.r3;
import io.sentry.y2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import util.CommonUtils;

import w0.d;
import w0.o_2;
import w0.r;
import w0.u_2;
import w0.v_2;
import w0.x_2;
import w0.y_2;

import x0.c;

import z0.e;

public final class a_2 implements r {

    // 0 runs the cache step, any other value opens the connection
    public final int mode;

    public final Object source;

    /**
     * Mode 0 never casts source; every other mode reads it as a u_2 client.
     */
    public a_2(int mode, u_2 source) {
        this.mode = mode;
        this.source = source;
    }

    /**
     * Matches Content-Length, Content-Encoding and Content-Type case-insensitively; when two
     * header sets are merged, these are taken from the cached side.
     */
    public static boolean isContentHeader(String str) {
        return "Content-Length".equalsIgnoreCase(str) || "Content-Encoding".equalsIgnoreCase(str) || "Content-Type".equalsIgnoreCase(str);
    }

    /**
     * Returns false for the eight hop-by-hop names listed and true for every other name, compared
     * case-insensitively. Example: "transfer-encoding" gives false, "ETag" gives true.
     */
    public static boolean isEndToEndHeader(String str) {
        return !"Connection".equalsIgnoreCase(str) && !"Keep-Alive".equalsIgnoreCase(str) && !"Proxy-Authenticate".equalsIgnoreCase(str) && !"Proxy-Authorization".equalsIgnoreCase(str) && !"TE".equalsIgnoreCase(str) && !"Trailers".equalsIgnoreCase(str) && !"Transfer-Encoding".equalsIgnoreCase(str) && !"Upgrade".equalsIgnoreCase(str);
    }

    /**
     * Returns the input unchanged when it is null or its g is null; otherwise it builds a copy
     * with g cleared, so the attached responses carry no g.
     */
    public static y_2 stripBody(y_2 response) {
        if (response == null || response.g == null) {
            return response;
        }
        x_2 builder = new x_2(response);
        builder.g = null;
        return builder.a();
    }

    @Override
    public final y_2 a(h_2 chain) {
        y_2 network;
        boolean onlyIfCached;
        Object obj = this.source;
        y2 strategy;
        l_2 request;
        l_2 originalRequest;
        y_2 response;
        switch (this.mode) {
            case 0: {
                CommonUtils.throwIfNotNull(obj);

                System.currentTimeMillis();
                originalRequest = chain.f;
                // Seeds the strategy with the chain's request and no response; it is replaced
                // below when onlyIfCached is set.
                strategy = new y2(originalRequest, null, 24, 0);
                if (((l_2) strategy.b) == null) {
                    onlyIfCached = false;
                } else {
                    d cacheControl = (d) originalRequest.k;
                    // The value is built once by d.a from the request's i field and stored in its
                    // k field, so later reads reuse it.
                    if (cacheControl == null) {
                        cacheControl = d.a((o_2) originalRequest.i);
                        originalRequest.k = cacheControl;
                    }
                    onlyIfCached = cacheControl.j;
                }
                // A strategy holding neither request nor response leads straight to the 504
                // branch.
                if (onlyIfCached) {
                    strategy = new y2(null, null, 24, 0);
                }
                request = (l_2) strategy.b;
                response = (y_2) strategy.c_3;
                CommonUtils.throwIfNotNull(obj);
                // With nothing to send and nothing to reuse, the step answers 504 over HTTP_1_1
                // without calling the chain.
                if (request == null && response == null) {
                    x_2 builder = new x_2();
                    builder.a = chain.f;
                    builder.b = v_2.HTTP_1_1;
                    builder.c = 504;
                    builder.d = "Unsatisfiable Request (only-if-cached)";
                    builder.g = c.c;
                    builder.k = -1L;
                    builder.l = System.currentTimeMillis();
                    return builder.a();
                }
                // With no request to send, the strategy's response is returned and the chain is
                // not called.
                if (request == null) {
                    response.getClass();
                    x_2 builder = new x_2(response);
                    y_2 cacheResponse = stripBody(response);
                    if (cacheResponse != null) {
                        x_2.b("cacheResponse", cacheResponse);
                    }
                    builder.i = cacheResponse;
                    return builder.a();
                }
                // Proceeds down the chain with the strategy's request.
                network = chain.a(request);
                if (response != null) {
                    // Not modified: combine the cached headers with the network ones
                    if (network.c == 304) {
                        x_2 builder = new x_2(response);
                        ArrayList list = new ArrayList(20);
                        o_2 cacheHeaders = response.f;
                        // Names and values are stored flat in one array, so the pair count is half
                        // its length; three headers occupy six slots.
                        int size = cacheHeaders.a.length / 2;
                        for (int index = 0; index < size; index++) {
                            String name = cacheHeaders.b(index);
                            String value = cacheHeaders.d(index);
                            // A cached header is dropped if it is a Warning whose value starts
                            // with "1". Otherwise it is kept only if it is a content header, a
                            // hop-by-hop header, or absent from the network response. Example: a
                            // cached ETag is dropped when the network response has one, and the
                            // network loop adds that one instead.
                            if ((!"Warning".equalsIgnoreCase(name) || !value.startsWith("1")) && (isContentHeader(name) || !isEndToEndHeader(name) || network.f.a(name) == null)) {
                                i hints = i.b;
                                hints.getClass();
                                list.add(name);
                                list.add(value.trim());
                            }
                        }
                        o_2 headers = network.f;
                        int size2 = headers.a.length / 2;
                        for (int i2 = 0; i2 < size2; i2++) {
                            String name = headers.b(i2);
                            // Network headers that are end-to-end and not content headers are
                            // appended after the cached ones; values are trimmed on both sides.
                            if (!isContentHeader(name) && isEndToEndHeader(name)) {
                                i hints = i.b;
                                String value = headers.d(i2);
                                hints.getClass();
                                list.add(name);
                                list.add(value.trim());
                            }
                        }
                        String[] data = (String[]) list.toArray(new String[list.size()]);
                        r3 downloadHeaders = new r3();
                        Collections.addAll(downloadHeaders.a_5, data);
                        builder.f = downloadHeaders;
                        builder.k = network.k;
                        builder.l = network.l;
                        y_2 stripBody = stripBody(response);
                        if (stripBody != null) {
                            x_2.b("cacheResponse", stripBody);
                        }
                        builder.i = stripBody;
                        y_2 stripBody2 = stripBody(network);
                        if (stripBody2 != null) {
                            x_2.b("networkResponse", stripBody2);
                        }
                        builder.h = stripBody2;
                        builder.a();
                        network.g.close();
                        CommonUtils.throwIfNotNull(obj);
                        throw null;
                    }
                    c.d(response.g);
                }
                // The result starts from the network response, with body-less copies of both
                // responses attached; a null strategy response leaves cacheResponse null.
                x_2 builder = new x_2(network);
                y_2 stripBody = stripBody(response);
                if (stripBody != null) {
                    x_2.b("cacheResponse", stripBody);
                }
                builder.i = stripBody;
                y_2 stripBody2 = stripBody(network);
                if (stripBody2 != null) {
                    x_2.b("networkResponse", stripBody2);
                }
                builder.h = stripBody2;
                y_2 build = builder.a();
                CommonUtils.throwIfNotNull(obj);
                return build;
            }
            default: {
                request = chain.f;
                e call = chain.b;
                // Any method other than exactly "GET" sets this flag, which is passed into codec
                // setup.
                boolean isNotGet = !((String) request.h).equals("GET");
                u_2 client = (u_2) this.source;
                call.getClass();
                int connectTimeout = chain.i;
                int readTimeout = chain.j;
                int writeTimeout = chain.k;
                int pingInterval = client.y;
                boolean retryOnFailure = client.u;
                a1.d codec;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // Codec setup receives the chain's connect, read and write timeouts, the
                    // client's ping interval and retry setting, and the not-GET flag.
                    codec = call.e(connectTimeout, readTimeout, writeTimeout, pingInterval, retryOnFailure, isNotGet).h(client, chain, call);
                    // The codec is written while holding call.d's monitor, which orders the write
                    // with any other code synchronising on that object.
                    synchronized (call.d) {
                        call.l = codec;
                    }
                } catch (IOException ex) {
                    // IOExceptions from setup are rethrown wrapped in z0.c, so callers see that
                    // type rather than IOException.
                    throw new z0.c(ex);
                }
                // The chain continues with the same request, the call, the new codec and call.b().
                return chain.b(request, call, codec, call.b());
            }
        }
    }
}
