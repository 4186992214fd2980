/*
 * Mutable holder for one host-to-IP mapping; the constructor marks every field unset with null,
 * false or -1.
 */
package com.pelravo.jsviewhttpdns;

public final class DnsRecord
{
    public String host;
    public String ip;
    public boolean valid;
    public long createTime;
    public String source;
    public long ttl;

    public DnsRecord() {
        this.host = null;
        this.ip = null;
        this.valid = false;
        this.createTime = -1L;
        this.source = null;
        this.ttl = -1L;
    }
}
