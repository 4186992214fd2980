/*
 * Mutable record of one warm-up: its state, the item that asked for it, the warmed item and the
 * params. The setters take any value without checks.
 */
package com.pelravo.js_view_app.view;

import com.pelravo.js_view_app.bean.MiniAppParams;

/**
 * One entry of the JSViewParent warm-up pool. States: 1 warming up, 2 load requested before the
 * warm-up ran, 3 failed (a later load opens a new tab), 4 released, 5 ready to be shown.
 */
public class WarmUpInfo {
    /**
     * Starts at 0, which is none of the listed states, until setWarmUpState is first called.
     */
    private int mWarmUpState;
    /** The item that asked for the warm-up; the entry is released with its mini app. */
    private JSViewItem mParent;
    /** The warmed item, once the core is ready. */
    private JSViewItem mJSViewItem;
    /** The parsed params, kept so a failed warm-up can still open them in a new tab. */
    private MiniAppParams mParams;

    public int getWarmUpState() {
        return mWarmUpState;
    }

    public void setWarmUpState(int warmUpState) {
        mWarmUpState = warmUpState;
    }

    public JSViewItem getParent() {
        return mParent;
    }

    public void setParent(JSViewItem parent) {
        mParent = parent;
    }

    public JSViewItem getJSViewItem() {
        return mJSViewItem;
    }

    public void setJSViewItem(JSViewItem jsViewItem) {
        mJSViewItem = jsViewItem;
    }

    public MiniAppParams getParams() {
        return mParams;
    }

    public void setParams(MiniAppParams params) {
        mParams = params;
    }

    /**
     * Leaves the parent item out of the text.
     */
    @Override
    public String toString() {
        return "WarmUpInfo{state=" + mWarmUpState + ", item=" + mJSViewItem + ", params=" + mParams + "}";
    }
}
