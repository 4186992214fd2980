/*
 * Resolves a host name to all of its addresses with InetAddress.getAllByName and returns them as a
 * list. Every failure, a null host included, surfaces as an UnknownHostException that is thrown
 * without being declared.
 */
package com.pelravo.js_view_app.util.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public abstract class HostLookup
{
    public static List lookup(JSViewHttpProxy jSViewHttpProxy, String host)
    {
        if (host != null)
        {
            try
            {
                return Arrays.asList(InetAddress.getAllByName(host));
            }
            catch (NullPointerException e)
            {
                // A NullPointerException from the system resolver becomes an UnknownHostException
                // that keeps the original as its cause, so callers only have to handle one failure
                // type.
                final UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + host);
                unknownHostException.initCause(e);
                throw sneakyThrow(unknownHostException);
            }
            catch (UnknownHostException e)
            {
                throw sneakyThrow(e);
            }
        }
        else
        {
            throw sneakyThrow(new UnknownHostException("hostname == null"));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the checked exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
