// Stand-in for the vendor network framework's com.hihonor.framework.network.grs.GrsBaseInfo: who asks
// the route service, and for which country.
package com.hihonor.framework.network.grs;

public class GrsBaseInfo {
    private String appName;
    private String issueCountry;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIssueCountry() {
        return issueCountry;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }
}
