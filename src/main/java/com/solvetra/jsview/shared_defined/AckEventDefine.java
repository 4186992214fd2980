/*
 * Integer codes that pair an ack event category with a type inside it.
 */
package com.solvetra.jsview.shared_defined;

/**
 * Categories and types of the ack events the core reports (JsView.listenerToAckEvent).
 */
public final class AckEventDefine {
    public static final int CATEGORY_VIEW = 1;
    public static final int CATEGORY_JSC = 2;
    public static final int CATEGORY_EXCEPTION = 3;

    public static final int TYPE_SHARED_VIEW_LAYOUT = 1;
    public static final int TYPE_APP_ASPECT_RATIO_CHANGE = 2;
    /**
     * Type numbers restart in each category, so several types share the value 1; read a type only
     * together with its category.
     */
    public static final int TYPE_JS_CONTEXT_LIFECYCLE = 1;
    public static final int TYPE_EXCEPTION_UNHANDLED_EXIT_ACTION = 1;

    private AckEventDefine() {
    }
}
