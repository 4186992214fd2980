/*
 * Extends the default controller so that opening a new tab starts an activity; every other request
 * still goes to the parent through DefaultJSViewController.
 */
package com.pelravo.chmarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelravo.js_view_app.DefaultJSViewController;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewParent;

/**
 * Opens a mini app in a new tab: the activity set by setNewTabClass, started in a new task with
 * the params as extras. With no class set no new tab is opened.
 */
public class MyJsViewController extends DefaultJSViewController {
    private final JSViewParent mParent;
    /**
     * Null until setNewTabClass is called; MainActivity sets SubPageActivity1 right after building
     * the controller.
     */
    private Class<? extends Activity> mNewTabClass;

    public MyJsViewController(JSViewParent parent) {
        super(parent);
        mParent = parent;
    }

    public void setNewTabClass(Class<? extends Activity> newTabClass) {
        mNewTabClass = newTabClass;
    }

    @Override
    public boolean openMiniAppInNewTab(MiniAppParams params) {
        // Without a class set, the answer is false, the same as in the default controller.
        if (mNewTabClass == null) {
            return false;
        }
        Context context = mParent.getContext();
        Intent intent = new Intent(context, mNewTabClass);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from the parent's context even when that
        // context is not an activity, and it puts the tab in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The params reach the tab only through the bundle that toBundle builds.
        intent.putExtras(params.toBundle());
        context.startActivity(intent);
        return true;
    }
}
