package com.solvetra.jsview;

import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Registers itself at the core proxy and forwards ack events to a callback.
 */
public class AckEventListener {

    private JsViewCoreProxy coreProxy;
    private int eventType, eventId;
    private String eventName;
    private AckEventCallback callback;
    private static Method eventCallbackMethod = null;

    /**
     * The lookup runs once per process and is cached. If it fails, null is returned and passed to
     * addAckEventListener, and the next call tries again.
     */
    private static Method getEventMethod() {
        if (eventCallbackMethod == null) {
            try {
                eventCallbackMethod = AckEventListener.class.getDeclaredMethod("onEventFromCore", Bundle.class);
                eventCallbackMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e("EventListener", "Error: failed get method, may cause by minify");
            }
        }
        return eventCallbackMethod;
    }

    public AckEventListener(JsViewCoreProxy proxy, int eType, int eId, String event, AckEventCallback callback) {
        coreProxy = proxy;
        this.callback = callback;
        eventType = eType;
        eventId = eId;
        eventName = event;
        // Registration happens on construction. Call recycle to unregister; it reuses the same
        // type, id and name.
        proxy.addAckEventListener(eventType, eventId, eventName, this, getEventMethod());
    }

    /**
     * Called by reflection through the name "onEventFromCore" with a Bundle parameter, so renaming
     * this method or changing its signature breaks the lookup in getEventMethod.
     */
    public void onEventFromCore(Bundle map) {
        if (callback != null) {
            callback.onEvent(map);
        }
    }

    public void recycle() {
        coreProxy.removeAckEventListener(eventType, eventId, eventName, this);
    }

    public interface AckEventCallback {
        void onEvent(Bundle data);
    }

}
