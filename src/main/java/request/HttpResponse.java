package request;

import com.pelravo.js_view_app.util.http.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The response of a plugin request over the connection that carried it: mode 2 holds an
 * HttpURLConnection, mode 11 an HttpConnection from JSViewHttpRequester.
 */
public class HttpResponse {
    public final int mode;
    public final Object connection;

    public HttpResponse(HttpURLConnection connection) {
        this.mode = 2;
        this.connection = connection;
    }

    public HttpResponse(HttpConnection connection) {
        this.mode = 11;
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        if (mode == 2) {
            return ((HttpURLConnection) connection).getResponseCode();
        }
        return ((HttpConnection) connection).getResponseCode();
    }

    public InputStream getInputStream() throws IOException {
        if (mode == 2) {
            return ((HttpURLConnection) connection).getInputStream();
        }
        return ((HttpConnection) connection).getInputStream();
    }
}
