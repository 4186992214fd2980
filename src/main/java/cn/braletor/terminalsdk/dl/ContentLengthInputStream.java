/*
 * Counts the bytes as they pass through the wrapped stream and, at end of stream, compares the
 * count with the expected length. obtain is the only way to build one. Single-byte and ranged
 * reads both feed checkReadSoFar, and read(byte[]) goes through the ranged form, so each byte is
 * counted once.
 */
package cn.braletor.terminalsdk.dl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a response body with its declared length, so that a body that ends early fails with an
 * IOException instead of passing as a complete file. A length below 0 means unknown.
 */
final class ContentLengthInputStream extends FilterInputStream {

    private final long contentLength;
    private long readSoFar;

    static InputStream obtain(InputStream other, long contentLength) {
        return new ContentLengthInputStream(other, contentLength);
    }

    private ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        this.contentLength = contentLength;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the inner stream says; with an
        // unknown length of -1 the first term is negative, so the inner figure is used.
        return (int) Math.max(contentLength - readSoFar, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        // super.read gives a byte from 0 to 255 or -1, so one byte counts as 1, and end of stream
        // passes -1 on to the length check.
        checkReadSoFar(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return checkReadSoFar(super.read(buffer, byteOffset, byteCount));
    }

    private int checkReadSoFar(int read) throws IOException {
        if (read >= 0) {
            readSoFar += read;
        } else if (contentLength >= 0 && readSoFar < contentLength) {
            throw new IOException("Failed to read all expected data, expected: " + contentLength
                    + ", but read: " + readSoFar);
        }
        return read;
    }
}
