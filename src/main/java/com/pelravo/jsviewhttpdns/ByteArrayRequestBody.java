/*
 * Request body for OkHttp that sends whatever bytes are in its public buffer at the moment it is
 * written, and declares no content type.
 */
package com.pelravo.jsviewhttpdns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class ByteArrayRequestBody extends RequestBody {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    public final MediaType contentType() {
        return null;
    }

    @Override
    public final void writeTo(final BufferedSink sink) throws IOException {
        sink.write(buffer.toByteArray());
    }
}
