package com.hihonor.cspcommon;

/**
 * Another name of {@link CspLog}, under which some callers log.
 */
public final class CspLogHolder extends CspLog {
    private CspLogHolder() {
    }
}
