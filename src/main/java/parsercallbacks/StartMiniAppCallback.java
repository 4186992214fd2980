package parsercallbacks;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.extension.parser.IntentParser;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Answer of the StartUpHook for a mini app started by an intent without a referrer: go on
 * parsing its URL, or fail the parse.
 */
public final class StartMiniAppCallback implements Common.CommonResultCallback<MiniAppParams> {
    public final IntentParser parser;
    public final ParserCallback callback;

    public StartMiniAppCallback(IntentParser parser, ParserCallback callback) {
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    public void onResult(int resultCode, MiniAppParams params) {
        if (resultCode == 1) {
            parser.parseUrl(params, callback);
        } else {
            SentryLogcatAdapter.w("IntentParser", "StartUpHook: " + resultCode);
            callback.callback(2, null, null);
        }
    }
}
