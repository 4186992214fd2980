package androidx.core.app;

import android.content.Context;
import android.net.Uri;

import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.JSViewSDKInfo;
import com.pelravo.js_view_app.util.SystemInfoManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One runnable class for several small jobs, chosen by mode. Mode 5: the app's start-up BI event
 * (BiLog.StartUpLog runs it on its worker), with the app version and the CPU serial.
 */
public final class f implements Runnable {
    public final int mode;
    public final Object a;

    public f(int mode, Object a) {
        this.mode = mode;
        this.a = a;
    }

    @Override
    public void run() {
        switch (mode) {
            case 5: {
                Context context = (Context) a;
                Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
                builder.appendQueryParameter("APIVersion", "0.6.0");
                builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
                builder.appendQueryParameter("event", "h5center_startup");
                builder.appendQueryParameter("reporter", "h5center");
                builder.appendQueryParameter("bi_version", "" + BiLog.GetH5CenterVersionCode(context));
                Map<String, String> map = new HashMap<>();
                map.put("version", BiLog.GetH5CenterVersion(context));
                map.put("cpu_serial", BiLog.GetCPUSerial());
                map.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());
                builder.appendQueryParameter("info", new JSONObject(map).toString());
                BiLog.send(builder.build().toString());
                break;
            }
            default:
                break;
        }
    }
}
