package cn.braletor.sdk.advert.adpublic;

/*
 * Stand-in for the ad SDK's callback type, passed through the CIBNAd facade. No ad SDK is present
 * here, so nothing calls it.
 */
public interface CIBNAdCallBack {
}
