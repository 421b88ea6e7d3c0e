package com.hihonor.mms.util;

/**
 * Another name of {@link MultiSimManager}.
 */
public final class SimInfoManager extends MultiSimManager {
    private SimInfoManager() {
    }
}
