package com.hihonor.linker.sms.block.utils;

/**
 * Constant utils
 *
 */
public class Constant {
    /**
     * LogTag
     *
     */
    public interface LogTag {
        /**
         * Pre Tag
         */
        String PRE_TAG = "sms_block";
    }
}
