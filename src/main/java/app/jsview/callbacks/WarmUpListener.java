/*
 * Waits for the JS view core to finish loading during a warm-up, then unregisters itself and
 * either runs the supplied load action, opens the parameters in a new tab, or sets warm-up state
 * 3. Progress and start-of-load events are ignored.
 */
package app.jsview.callbacks;

import android.util.Log;

import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.js_view_app.view.WarmUpInfo;

public final class WarmUpListener implements
                                  JSViewCoreManager.CoreLoadingStateListener
{
  
  public final JSViewParent parent;
  
  public final Runnable     loadAction;
  
  public final WarmUpInfo   warmUpInfo;
  
  public final MiniAppParams params;
  
  
  public WarmUpListener(JSViewParent parent,
                        WarmUpRunnable loadAction,
                        WarmUpInfo wpInfo,
                        MiniAppParams params)
  {
    this.parent = parent;
    this.loadAction = loadAction;
    this.warmUpInfo = wpInfo;
    this.params = params;
  }
  
  
  @Override
  public final void onProgress(String version,
                               int progress,
                               int state,
                               int type,
                               int result,
                               String errorMessage)
  {
  }
  
  
  @Override
  public final void onCoreFail(String version, String info)
  {
    // Unregistering first makes this a one-shot listener: after a failure or ready event it
    // receives no further core events.
    JSViewCoreManager.getInstance()
        .unregisterWholeCoreLoadingStateListener(this);
    this.warmUpInfo.setWarmUpState(3);
  }
  
  
  @Override
  public final void onCoreStartLoad(String version)
  {
  }
  
  
  @Override
  public final void onCoreReady(String version, int result, int errorCode)
  {
    JSViewCoreManager.getInstance()
        .unregisterWholeCoreLoadingStateListener(this);
    
    // A result of 3 runs the load action; otherwise only error code 1 is acted on, and any other
    // combination leaves the warm-up state unchanged.
    if (result == 3)
    {
      this.loadAction.run();
    }
    else if (errorCode == 1)
    {
      Log.i("JSViewParent", "onCoreReady: warm load need a process.");
      // This mirrors the failure path of UrlCallback: with warm-up state 2 and a controller
      // present the app opens in a new tab, otherwise the state becomes 3.
      if (this.warmUpInfo.getWarmUpState() == 2
          && this.parent.mJsViewController != null)
      {
        this.parent.mJsViewController.openMiniAppInNewTab(this.params);
      }
      else
      {
        this.warmUpInfo.setWarmUpState(3);
      }
    }
  }
  
}
