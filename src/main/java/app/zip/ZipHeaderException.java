/*
 * Signals an invalid or unreadable zip archive as an IOException, so callers that already handle
 * I/O failures also catch it.
 */
package app.zip;

import java.io.IOException;

/**
 * Exception thrown for zip file errors, such as missing zip headers.
 */
public final class ZipHeaderException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new zip header exception with the given message.
     *
     * @param message the message
     */
    public ZipHeaderException(String message) {
        super(message);
    }

    /**
     * Instantiates a new zip header exception with a default message.
     *
     * @param e the cause exception
     */
    public ZipHeaderException(IOException e) {
        // getMessage returns this fixed text; the cause's own message stays only in the cause.
        super("Zip headers not found. Probably not a zip file or a corrupted zip file", e);
    }

    /**
     * Instantiates a new zip header exception with the given cause.
     *
     * @param e the cause exception
     */
    public ZipHeaderException(Exception e) {
        // The message becomes the cause's toString. An IOException argument binds to the
        // constructor above instead, since Java picks the more specific overload.
        super(e);
    }

    /**
     * Instantiates a new zip header exception with the given message; the code is ignored.
     *
     * @param message the message
     * @param code the error code
     */
    public ZipHeaderException(String message, int code) {
        super(message);
    }

    /**
     * Instantiates a new zip header exception with the given message and cause.
     *
     * @param message the message
     * @param e the cause throwable
     */
    public ZipHeaderException(String message, Throwable e) {
        super(message, e);
    }
}
