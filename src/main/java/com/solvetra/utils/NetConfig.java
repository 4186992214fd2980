/*
 * Holds network settings (cookie, ABI tag and a host-name-to-IP table) and static helpers that
 * turn that table into the ordered addresses HttpClient tries. prepareAltUrlInfo builds a DnsPair
 * for a URL, altUrlForDns rewrites the URL for one index of that pair, and addDnsRepairList
 * extends the pair after a failed name lookup.
 */
package com.solvetra.utils;

import android.util.Log;

import util.CommonUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 网络配置类
 */
public class NetConfig {

  /**
   * Any type other than REPAIR is handled like a proxy domain, whose IPs are tried from the first
   * attempt.
   */
  public static final int HOST_DNS_TYPE_REPAIR_DOMAIN = 1;
  public static final int HOST_DNS_TYPE_PROXY_DOMAIN = 2;

  public static class DnsMapList {

    public String domainName;
    public int hostDnsType;
    ArrayList<String> ipMaps = new ArrayList<>();

    public DnsMapList(String domainName, int hostDnsType) {
      this.domainName = domainName;
      this.hostDnsType = hostDnsType;
    }

    /**
     * 将域名指向的多个IP加入到IpMap里面
     */
    public void addIp(String ip) {
      ipMaps.add(ip);
    }
  }

  /**
   * dns替换信息
   */
  public static class DnsPair {

    /**
     * 当前操作的host域名
     */
    public String originHost;
    /**
     * 替换的ip地址
     */
    public ArrayList<String> altIps;
    /**
     * 给DnsPair绑定一个dnsMap列表
     */
    DnsMapList bindedDnsMap;

    public DnsPair() {
      originHost = null;
      altIps = new ArrayList<String>();
    }
  }

  public String cookie = null;

  public String coreUpdateSuffix = null;
  /**
   * 配置cpuAbi类型
   */
  public String cpuAbi = null;

  public HashMap<String, DnsMapList> hostDns = new HashMap<>();

  /**
   * 如果 pair 有originHost且绑定的是修复域名，把ipMaps里的IP加入altIps
   */
  public static void addDnsRepairList(DnsPair pair) {

    // Only acts on repair pairs; each call appends the whole IP list again, so repeated calls add
    // duplicates.
    if (pair.originHost != null && pair.bindedDnsMap != null) {

      DnsMapList dmls = pair.bindedDnsMap;
      if (dmls.hostDnsType == HOST_DNS_TYPE_REPAIR_DOMAIN) {//修复域名
        Iterator<String> iter = dmls.ipMaps.iterator();
        while (iter.hasNext()) {
          String ip = iter.next();
          pair.altIps.add(ip);
        }
      }
    }
  }


  /**
   * 取出pair中第ipListIndex个备用ip，替换url中的host；没有该序号时返回null
   */
  public static DnsAltUrl altUrlForDns(String url, DnsPair pair, int ipListIndex) {
    DnsAltUrl rv = null;
    do {
      // An index past the list end means no more addresses, and the caller treats the null as the
      // end of its retries.
      if (ipListIndex >= pair.altIps.size()) {
        break;
      }
      rv = new DnsAltUrl();

      rv.url = url;
      try {
        URL u = new URL(url);
        rv.host = u.getHost();
      } catch (MalformedURLException e) {
        Log.e("NetConfig", "gethost failed " + url, e);
        return rv;
      }

      String ip = pair.altIps.get(ipListIndex);
      if (ip != null) {
        rv.url = url.replaceFirst(rv.host, ip);
        rv.altered = true;
        CommonUtils.appendAndLog(new StringBuilder("DNS alter host=").append(rv.host).append(" to url="), rv.url, "NetConfig");
      }
      return rv;

    } while (true);
    return null;// 没有更多备用地址
  }


  /**
   * 创建一个dns别名pair
   */
  public static DnsPair prepareAltUrlInfo(String url, NetConfig netConfig) {
    DnsPair pair = new DnsPair();
    do {
      URL u = null;
      try {
        u = new URL(url);
        pair.originHost = u.getHost();
      } catch (MalformedURLException e) {
        Log.e("NetConfig", "prepareAltUrlInfo failed url=" + url, e);
        pair.originHost = null;
        // A malformed URL leaves originHost null and altIps empty, so openConnection makes only
        // attempt 0 with the raw URL.
        break;
      }

      DnsMapList dmls = null;
      if (netConfig.hostDns.containsKey(pair.originHost)) {
        dmls = netConfig.hostDns.get(pair.originHost);
      }

      if (dmls != null) {

        pair.bindedDnsMap = dmls;

        // A repair domain starts with one null entry, so attempt 0 uses the unmodified URL; its
        // IPs join only through addDnsRepairList.
        if (dmls.hostDnsType == HOST_DNS_TYPE_REPAIR_DOMAIN) {
          // 正常流程不需要dns修复
          // 在出现域名异常之后才把ipMaps放进这个列表
          pair.altIps.add(null);
        } else {//代理域名
          Iterator<String> iter = netConfig.hostDns.get(pair.originHost).ipMaps.iterator();
          while (iter.hasNext()) {
            String ip = iter.next();
            pair.altIps.add(ip);
          }
        }

      } else { // 没有配置altIp 地址
        // Unmapped hosts also get one null entry, giving exactly one attempt with the original
        // URL.
        pair.altIps.add(null);
      }

    } while (false);
    return pair;
  }

}
