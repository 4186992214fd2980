package com.pelravo.jsviewhttpdns;

import f1.n_2;
import f1.q_2;

import java.io.ByteArrayOutputStream;

import w0.s_2;

/**
 * Request body built from whatever was written into buffer.
 */
public final class ByteArrayRequestBody extends q_2 {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    public final s_2 f() {
        return null;
    }

    @Override
    public final void A(final n_2 sink) {
        // Writes the whole buffer as a single array.
        sink.write(buffer.toByteArray());
    }
}
