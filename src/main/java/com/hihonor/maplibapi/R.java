package com.hihonor.maplibapi;

public final class R {
    private R() {
    }

    /**
     * string值
     */
    public static final class string {
        public static final int com_hihonor_maplib = 0x7f120107;
        private string() {
        }
    }
}
