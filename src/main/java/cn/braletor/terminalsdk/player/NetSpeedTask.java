/*
 * Periodic timer job that samples the network speed and folds each usable reading into the player
 * log's current speed and its running average.
 */
package cn.braletor.terminalsdk.player;

import cn.braletor.terminalsdk.base.utils.NetWorkUtils;

import java.util.TimerTask;

//网速获取任务
 final class NetSpeedTask extends TimerTask {

	final PlayerLogCatchTools logTools;
	
	public NetSpeedTask(PlayerLogCatchTools logCatchTools) {
		this.logTools = logCatchTools;
	}

	@Override
	public final void run()
	{
	    long netSpeed;
	    netSpeed = NetWorkUtils.getNetSpeed(PlayerLogCatchTools.getContext(this.logTools));
	    // Readings under 50 are dropped, so they neither change the current speed nor count toward
	    // the average.
	    if (netSpeed < 50L)
	      return;
	    logTools.setPlayerIspeed((int)netSpeed);
	    PlayerLogCatchTools.incrementSpeedCount(this.logTools);
	    PlayerLogCatchTools.setTotalSpeed(this.logTools, (int)netSpeed + PlayerLogCatchTools.getTotalSpeed(this.logTools));
	    // Integer average of the kept readings: for example, readings of 100 and 200 give a total
	    // of 300 and a count of 2, so the average is 150.
	    logTools.setPlayerAvgspeed(PlayerLogCatchTools.getTotalSpeed(this.logTools) / PlayerLogCatchTools.getSpeedCount(this.logTools));
	  }
}
