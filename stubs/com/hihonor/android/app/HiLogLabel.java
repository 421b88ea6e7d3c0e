// Stand-in for the vendor platform SDK's com.hihonor.android.app.HiLogLabel: the type, domain and tag
// of a HiLog line.
package com.hihonor.android.app;

public class HiLogLabel {
    public final int type;
    public final int domain;
    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.type = type;
        this.domain = domain;
        this.tag = tag;
    }
}
