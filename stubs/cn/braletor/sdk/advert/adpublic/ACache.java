package cn.braletor.sdk.advert.adpublic;

/*
 * Stand-in for the ad SDK's cache type, returned by its getCache(). No ad SDK is present here.
 */
public class ACache {
}
