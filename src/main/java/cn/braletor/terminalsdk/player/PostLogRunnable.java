/*
 * Background step that finalizes the log tool's post URL and URL-encodes it as UTF-8. It then
 * copies the post count and address into both the start and play log beans, and finally writes the
 * start log to the database.
 */
package cn.braletor.terminalsdk.player;

import java.net.URLEncoder;

final class  PostLogRunnable
  implements Runnable
{
  public PostLogRunnable(PlayerLogCatchTools logCatchTools){
	  this.logTools = logCatchTools;
  }
  final PlayerLogCatchTools logTools;
  @Override
  public final void run() {
    this.logTools.finalUrl(PlayerLogCatchTools.getPostUrl(this.logTools));
    try
    {
      // If encoding throws, the exception is swallowed and the unencoded URL is what the beans
      // below receive.
      PlayerLogCatchTools.setPostUrl(this.logTools, URLEncoder.encode(PlayerLogCatchTools.getPostUrl(this.logTools), "UTF-8"));
    }
    catch (Exception e)
    {
    	
    }
    PlayerLogCatchTools.getStartLogBean(this.logTools).setCdnpostnum(PlayerLogCatchTools.getPostNum(this.logTools));
    PlayerLogCatchTools.getStartLogBean(this.logTools).setCdnpostaddress(PlayerLogCatchTools.getPostUrl(this.logTools));
    PlayerLogCatchTools.getPlayLogBean(this.logTools).setCdnpostnum(PlayerLogCatchTools.getPostNum(this.logTools));
    PlayerLogCatchTools.getPlayLogBean(this.logTools).setCdnpostaddress(PlayerLogCatchTools.getPostUrl(this.logTools));
    this.logTools.writeStartLogToDb();
  }
}
