package request;

import java.io.IOException;

/**
 * Sends one plugin request and hands back the open response.
 */
public interface HintFactory {
    HttpResponse doRequest(HttpRequest2 request) throws IOException;
}
