/*
 * Response handler for log posts; both outcomes are only written to the Android debug log under
 * the "logcatchtool" tag.
 */
package cn.braletor.terminalsdk.player;

import android.util.Log;

import cn.braletor.terminalsdk.base.jni.HttpResponseListener;

final class PostLogListener
  implements HttpResponseListener
{
  public PostLogListener(PlayerLogCatchTools logCatchTools){
	  this.logTools = logCatchTools;
  }
  
  final PlayerLogCatchTools logTools;
  
  @Override
  public final void onError(String error)
  {
    Log.d("logcatchtool", "postLog-----error----->>" + error);
  }

  @Override
  public final void onSuccess(String response)
  {
    Log.d("logcatchtool", "postLog-----response----->>" + response);
  }
}
