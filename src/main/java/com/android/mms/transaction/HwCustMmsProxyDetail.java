/*
 * Holds the MMS service center, proxy address and proxy port for one connection setting, filled
 * through the three-argument constructor or the setters and read back by the getters.
 */
package com.android.mms.transaction;

public class HwCustMmsProxyDetail {
    /**
     * Sentinel port meaning no proxy port was given; the no-argument constructor leaves the port
     * at -1 until setProxyPort is called.
     */
    private static final int DEFAULT_PROXY_PORT = -1;
    private String mProxyAddress;
    private int mProxyPort = DEFAULT_PROXY_PORT;
    private String mServiceCenter;

    public HwCustMmsProxyDetail() {
    }

    public String getProxyAddress() {
        return this.mProxyAddress;
    }

    public int getProxyPort() {
        return this.mProxyPort;
    }

    public String getServiceCenter() {
        return this.mServiceCenter;
    }

    public void setProxyAddress(String value) {
        this.mProxyAddress = value;
    }

    public void setProxyPort(int value) {
        this.mProxyPort = value;
    }

    public void setServiceCenter(String value) {
        this.mServiceCenter = value;
    }

    /**
     * Argument order is service center, then proxy address, then port.
     */
    public HwCustMmsProxyDetail(String serviceCenter, String proxyAddress, int proxyPort) {
        this.mServiceCenter = serviceCenter;
        this.mProxyAddress = proxyAddress;
        this.mProxyPort = proxyPort;
    }
}
