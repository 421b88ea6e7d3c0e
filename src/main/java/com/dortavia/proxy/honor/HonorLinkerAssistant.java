/*
 * Singleton adapter over static LinkerAssistant methods. Public-number info is looked up by number
 * in the map that LinkerAssistant.getPubInfo() returns, and a message cursor is handed through for
 * preloading.
 */
package com.dortavia.proxy.honor;

import android.database.Cursor;

import com.hihonor.linker.entry.model.ComInfoData;
import com.hihonor.linker.redundant.LinkerAssistant;
import com.dortavia.proxy.LinkerAssistantProxy;

public class HonorLinkerAssistant implements LinkerAssistantProxy {

    private static class SingletonHolder {
        private static final HonorLinkerAssistant INSTANCE = new HonorLinkerAssistant();
    }

    public static LinkerAssistantProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so the holder's INSTANCE, reached through getInstance, is the only instance.
     */
    private HonorLinkerAssistant() {
        // NOOP
    }

    /**
     * With a standard Map, a number that has no entry yields null.
     */
    @Override
    public ComInfoData getPubInfo(String number) {
        // Throws ClassCastException if the stored value is not a ComInfoData.
        return LinkerAssistant.getPubInfo().get(number);
    }

    @Override
    public void preLoadIpMsg(Cursor cur) {
        LinkerAssistant.preLoadIpMsg(cur);
    }

}
