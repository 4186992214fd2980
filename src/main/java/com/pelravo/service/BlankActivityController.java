/*
 * Adapts the shared JS-view controller to run inside MainService. Warm-up is ignored, and a warm
 * load first launches BlankActivity from the service context before the inherited warm load
 * continues.
 */
package com.pelravo.service;

import android.content.Context;
import android.content.Intent;

import com.pelravo.chmarket.BlankActivity;
import com.pelravo.chmarket.MyJsViewController;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;

public final class BlankActivityController extends MyJsViewController {
    public final MainService service;

    public BlankActivityController(MainService mainService, JSViewParent jSViewParent) {
        super(jSViewParent);
        this.service = mainService;
    }

    @Override
    public final void warmUpMiniApp(int i10, MiniAppParams miniAppParams, JSViewItem jSViewItem) {
    }

    @Override
    public final boolean warmLoadMiniApp(int i10, MiniAppParams miniAppParams) {
        Context context = this.service;
        // A failed launch is only printed, so the inherited warm load below still runs and
        // supplies the return value.
        try {
            Intent intent = new Intent(context.getApplicationContext(), BlankActivity.class);
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e10) {
            e10.printStackTrace();
        }
        return super.warmLoadMiniApp(i10, miniAppParams);
    }
}
