package com.hihonor.mms.util;

/**
 * Another name of {@link NumberFormatter}.
 */
public final class NumberNormalizer extends NumberFormatter {
    private NumberNormalizer() {
    }
}
