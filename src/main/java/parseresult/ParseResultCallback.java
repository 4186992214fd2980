package parseresult;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.extension.parser.IntentParser;
import com.pelravo.js_view_app.parser.ParserCallback;

import java.util.Collection;
import java.util.Map;

/**
 * Result of parsing an intent's URL: the intent's own params are laid over the parsed ones.
 */
public final class ParseResultCallback implements ParserCallback {
    public final IntentParser parser;
    public final MiniAppParams intentParams;
    public final ParserCallback callback;

    public ParseResultCallback(IntentParser parser, MiniAppParams intentParams, ParserCallback callback) {
        this.parser = parser;
        this.intentParams = intentParams;
        this.callback = callback;
    }

    @Override
    public void callback(int code, MiniAppParams params, Collection<Map.Entry<String, Object>> unknownPairs) {
        if (code == 1 && params != null) {
            params.replace(intentParams);
        }
        callback.callback(code, params, unknownPairs);
    }
}
