/*
 * Declares common-info lookup and message preloading from a Cursor, with getInstance() picking
 * HonorLinkerAssistant or HwLinkerAssistant by DortaViaSwitcher.isHihonorDortaVia().
 */
package com.dortavia.proxy;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.model.ComInfoData;
import com.dortavia.proxy.honor.HonorLinkerAssistant;
import com.dortavia.proxy.hw.HwLinkerAssistant;
import com.dortavia.util.DortaViaSwitcher;

public interface LinkerAssistantProxy {

    /**
     * The switch is checked on each call, not cached here.
     */
    @NonNull
    static LinkerAssistantProxy getInstance() {
        return DortaViaSwitcher.isHihonorDortaVia() ? HonorLinkerAssistant.getInstance() : HwLinkerAssistant.getInstance();
    }

    /**
     * 获取公共信息
     *
     * @param key 希望获取的信息的key
     * @return 公共信息bean
     */
    ComInfoData getPubInfo(String key);

    void preLoadIpMsg(Cursor cursor);
}
