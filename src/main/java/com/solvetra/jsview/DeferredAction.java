/*
 * Packs the arguments of one of three later calls into a single Runnable, so they can be queued
 * and run on another thread or handler. Each constructor fixes kind and spreads its arguments over
 * the same generic fields. run() then casts the fields back to that constructor's types and
 * forwards them to the matching static method. Because the fields are typed as Object, correctness
 * rests on kind and field contents having come from the same constructor.
 */
package com.solvetra.jsview;

import android.os.Bundle;

import com.solvetra.jsview.loader.core.AsyncApiManager;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;

import java.util.List;

import org.json.JSONArray;

public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object arg;
    public final int index;
    public final Object extra;
    public final int kind;
    public final Object name;

    /**
     * Kind 0 serves AuthorityManager.handleRemoteResultFor; the JSON array goes in arg, the
     * session callback in extra and the string in name.
     */
    public DeferredAction(AuthorityManager authorityManager, JSONArray jSONArray, int i, SessionCallback sessionCallback, String str) {
        this.kind = 0;
        this.target = authorityManager;
        this.arg = jSONArray;
        this.index = i;
        this.extra = sessionCallback;
        this.name = str;
    }

    /**
     * Kind 1 serves AsyncApiManager.runCommand; here name holds the first string, arg the bundle
     * and extra the second string, so the field order differs from the parameter order.
     */
    public DeferredAction(AsyncApiManager asyncApiManager, String str, Bundle bundle, String str2, int i) {
        this.kind = 1;
        this.target = asyncApiManager;
        this.name = str;
        this.arg = bundle;
        this.extra = str2;
        this.index = i;
    }

    /**
     * Kind 2 serves JSViewItem.handleBackupParseResult, with the two params in arg and extra and
     * the list stored in name.
     */
    public DeferredAction(JSViewItem jSViewItem, int i, MiniAppParams miniAppParams, MiniAppParams miniAppParams2, List list) {
        this.kind = 2;
        this.target = jSViewItem;
        this.index = i;
        this.arg = miniAppParams;
        this.extra = miniAppParams2;
        this.name = list;
    }

    @Override
    public final void run() {
        // Any kind other than 0 or 1 takes the default branch as kind 2, so a bad kind shows up as
        // a ClassCastException there.
        switch (this.kind) {
            case 0:
                AuthorityManager.handleRemoteResultFor((AuthorityManager) this.target, (JSONArray) this.arg, this.index, (SessionCallback) this.extra, (String) this.name);
                return;
            case 1:
                AsyncApiManager.runCommand((AsyncApiManager) this.target, (String) this.name, (Bundle) this.arg, (String) this.extra, this.index);
                return;
            default:
                JSViewItem.handleBackupParseResult((JSViewItem) this.target, this.index, (MiniAppParams) this.arg, (MiniAppParams) this.extra, (List) this.name);
                return;
        }
    }
}
