package request;

import java.util.HashMap;

public class HttpRequest2 {
    public String method;
    public String url;
    public final HashMap<String, String> headers = new HashMap<>();
}
