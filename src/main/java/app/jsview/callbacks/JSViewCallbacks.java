/*
 * Reacts to the outcome of mini-app parameter parsing on a JSViewParent, and relays the parent's
 * JavaScript runtime errors to whatever handler the parent holds. On a parse result of 1 it
 * decides whether the existing item views are cleared before the parameters are loaded. On any
 * other code it builds a MiniApp, tells every registered lifecycle callback it was created, then
 * reports a load failure with -12 and a release. Every path through callback ends with the parent
 * made visible.
 */
package app.jsview.callbacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppLifecycleCallback;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.js_view_app.view.OnJSViewRuntimeException;

import java.util.Collection;

public final class JSViewCallbacks implements OnJSViewRuntimeException,
                                         ParserCallback
{
  
  public final JSViewParent parent;
  
  
  public JSViewCallbacks(JSViewParent parent)
  {
    this.parent = parent;
  }
  
  
  @Override
  public final void callback(int errorCode,
                             MiniAppParams params,
                             Collection bags)
  {
    // 1 means the parameters were parsed
    if (errorCode == 1)
    {
      // A successful parse without parameters loads nothing; the parent is only shown.
      if (params == null)
      {
        this.parent.setVisibility(View.VISIBLE);
        return;
      }
      boolean clear = true;
      // In launch mode 1 the views stay when the app is already shown
      if (!TextUtils.isEmpty(params.getAppName())
          && params.getLaunchMode() == 1)
      {
        for (int index = 0; index < this.parent.getChildCount(); ++index)
        {
          // The cast requires every child of the parent to be a JSViewItem; any other child type
          // throws ClassCastException.
          JSViewItem item = (JSViewItem) this.parent.getChildAt(index);
          if (params.getAppName().equals(item.getMiniAppName()))
          {
            clear = false;
            break;
          }
        }
      }
      if (clear)
      {
        this.parent.clearJSView();
      }
      this.parent.loadParams(params);
    }
    else
    {
      MiniApp miniApp = new MiniApp();
      miniApp.setParams(params);
      
      // Iterating an array snapshot under the collection's lock lets a callback change the
      // collection without breaking this loop.
      synchronized (this.parent.mMiniAppLifecycleCallbacks)
      {
        Object[] miniAppLifecycleCallbackArray;
        miniAppLifecycleCallbackArray =
            this.parent.mMiniAppLifecycleCallbacks.toArray();
        for (Object object : miniAppLifecycleCallbackArray)
        {
          MiniAppLifecycleCallback callback;
          callback = (MiniAppLifecycleCallback) object;
          callback.onAppCreate(miniApp);
        }
      }
      // Failure and release are reported only after onAppCreate has reached every lifecycle
      // callback, so listeners see create, then load failure, then release.
      this.parent.notifyLoadFail(miniApp, -12);
      this.parent.notifyMiniAppRelease(miniApp);
    }
    this.parent.setVisibility(View.VISIBLE);
  }
  
  
  @Override
  public final void onCoreFatalException(JSViewItem item, Bundle bundle)
  {
    // Each runtime-error method forwards to the parent's handler and drops the event when none is
    // set.
    if (this.parent.mOnJSViewRuntimeException != null)
    {
      this.parent.mOnJSViewRuntimeException.onCoreFatalException(item, bundle);
    }
  }
  
  
  @Override
  public final void onJsException(JSViewItem item, Bundle bundle)
  {
    if (this.parent.mOnJSViewRuntimeException != null)
    {
      this.parent.mOnJSViewRuntimeException.onJsException(item, bundle);
    }
  }
  
  
  @Override
  public final void onJsModuleLoadFailed(JSViewItem item, Bundle bundle)
  {
    if (this.parent.mOnJSViewRuntimeException != null)
    {
      this.parent.mOnJSViewRuntimeException.onJsModuleLoadFailed(item, bundle);
    }
  }
  
}
