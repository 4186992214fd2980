package cn.braletor.terminalsdk.base.lib.secret;

/*
 * Stand-in for the message receiver of a hot-loaded secret jar; none is loaded here.
 */
public interface HotJarMsgInterface {
}
