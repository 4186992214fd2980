/*
 * Pluggable host lookup and connection source; a null connection means fall back.
 */
package com.pelravo.js_view_app.util.http;

import java.net.InetAddress;
import java.net.URL;
import java.util.List;

public interface JSViewHttpProxy
{
    List<InetAddress> lookup(String host);

    HttpConnection openConnection(URL url);
}
