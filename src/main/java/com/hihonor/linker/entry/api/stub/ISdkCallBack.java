package com.hihonor.linker.entry.api.stub;

/**
 * ISdkCallBack
 *
 */
public interface ISdkCallBack {
    /**
     * execute
     *
     * @param params contains data
     */
    void execute(Object... params);
}
