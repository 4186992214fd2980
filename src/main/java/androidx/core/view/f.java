package androidx.core.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvetra.jsview.loader.client.LoaderClient;

/**
 * A Handler whose mode chooses the receiver. Mode 2: the LoaderClient's messenger; what 1 is an
 * event {name, params}, what 2 the reply of an async call {id, seq, data}.
 */
public final class f extends Handler {
    public final int mode;
    public final Object target;

    public f(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.mode) {
            case 2: {
                LoaderClient client = (LoaderClient) this.target;
                Bundle data = msg.getData();
                if (msg.what == 1) {
                    client.onEventFire(data.getString("name"), data.getBundle("params"));
                } else if (msg.what == 2) {
                    client.onAsyncReply(data.getInt("seq"), data.getString("id"), data.getBundle("data"));
                }
                break;
            }
            default:
                break;
        }
    }
}
