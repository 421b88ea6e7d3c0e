package com.dortavia.util;

/**
 * Receives the number rules that DortaViaUtilControl.queryNewNumRules asks the plug-in for.
 */
public interface LoadPreFixCallBack {
    void execute(Object... result);
}
