/*
 * Answers a mini-app reload request by reporting a load failure with code -12 to each observer
 * registered on the parent. It iterates an array copy taken under the observer collection's lock,
 * so an observer can change the collection during notification.
 */
package app.jsview.callbacks;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.view.JSViewParent;

public final class ReloadNotifier implements MiniApp.ReloadAble
{
  
  public final JSViewParent parent;
  
  
  public ReloadNotifier(JSViewParent parent)
  {
    this.parent = parent;
  }
  
  
  @Override
  public final void reload(MiniApp miniApp)
  {
    synchronized (this.parent.mMiniAppObservers)
    {
      Object[] miniAppObserverCopy;
      miniAppObserverCopy = this.parent.mMiniAppObservers.toArray();
      for (Object miniAppObserver : miniAppObserverCopy)
      {
        MiniAppObserver observer;
        observer = (MiniAppObserver) miniAppObserver;
        observer.onMiniAppLoadFail(miniApp, -12);
      }
    }
  }
  
}
