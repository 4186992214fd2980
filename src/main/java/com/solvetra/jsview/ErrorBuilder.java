/*
 * Formats a step name and an exception into one line of text.
 */
package com.solvetra.jsview;

/**
 * Text of a load failure as JsViewReadyCallback reports it: the step, then the exception.
 */
public final class ErrorBuilder {
    private ErrorBuilder() {
    }

    public static String build(String step, Exception e) {
        // The wrapped cause wins when there is one: step load with an exception wrapping
        // IOException("x") gives load: java.io.IOException: x.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        return step + ": " + cause;
    }
}
