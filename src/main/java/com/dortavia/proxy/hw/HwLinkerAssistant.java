/*
 * Exposes the static LinkerAssistant helpers through the LinkerAssistantProxy interface as a
 * lazily built singleton. It converts public-info records to the caller's model type via
 * ModelProxy.
 */
package com.dortavia.proxy.hw;

import android.database.Cursor;

import com.hihonor.linker.entry.model.ComInfoData;
import com.hihonor.linker.redundant.LinkerAssistant;
import com.dortavia.proxy.LinkerAssistantProxy;

public class HwLinkerAssistant implements LinkerAssistantProxy {
    public static LinkerAssistantProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HwLinkerAssistant() {
    }

    @Override
    public void preLoadIpMsg(Cursor data) {
        LinkerAssistant.preLoadIpMsg(data);
    }

    @Override
    public ComInfoData getPubInfo(String appId) {
        // Looks up appId in the map returned by LinkerAssistant.getPubInfo(). An unknown appId
        // yields null, which is returned without conversion.
        com.hihonor.linker.entry.model.ComInfoData infoData =
            LinkerAssistant.getPubInfo().get(appId);
        if (infoData != null) {
            return ModelProxy.hwComInfoData2Honor(infoData);
        }
        return null;
    }

    private static class SingletonHolder {
        private static final HwLinkerAssistant INSTANCE = new HwLinkerAssistant();
    }
}
