/*
 * Wraps a byte array with a read position and limit, both starting at zero.
 */
package com.pelravo.js_view_app.util;

public final class ByteSource {
    public final byte[] data;
    public int position;
    public int limit;

    public ByteSource(byte[] data) {

        this.position = 0;
        this.limit = 0;

        this.data = data;
    }
}
