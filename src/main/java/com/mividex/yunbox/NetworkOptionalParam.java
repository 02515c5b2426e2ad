/*
 * Carries five address strings, fixed at construction, with getters and no check of their format.
 * In the tests ConfigNetworkCommand turns ip, netMask and gw into four bytes each, and it leaves
 * out a dns or dns2 that is null or empty.
 */
package com.mividex.yunbox;

/**
 * Static IP settings for ConfigNetworkCommand; dns and dns2 may be null.
 */
public class NetworkOptionalParam {

    private final String ip;
    private final String netMask;
    private final String gw;
    private final String dns;
    private final String dns2;

    public NetworkOptionalParam(String ip, String netMask, String gw, String dns, String dns2) {
        this.ip = ip;
        this.netMask = netMask;
        this.gw = gw;
        this.dns = dns;
        this.dns2 = dns2;
    }

    public String getIp() {
        return ip;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getGw() {
        return gw;
    }

    public String getDns() {
        return dns;
    }

    public String getDns2() {
        return dns2;
    }
}
