/*
 * Lazily created singleton that checks an outgoing IM message before it is sent. When the address
 * is a public port, it stores the message in the RCS chat table and sends it over the IP message
 * path under the returned local id. It then returns true so the caller drops its own send.
 * Otherwise it returns false and the normal send continues.
 */
package com.hihonor.mms.util;

import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;
import com.dortavia.hwcontroller.IpMessageController;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.IpMessageDbUtil;

import rcsapi.PreSendDispatcher;

/**
 * 智能短信发送处理
 */
public class DispatchSendManager implements PreSendDispatcher {

    private DispatchSendManager() {
    }

    /**
     * The holder class defers building the instance until the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        static final DispatchSendManager INSTANCE = new DispatchSendManager();
    }

    public static DispatchSendManager getInstance() {
        return DispatchSendManager.InstanceHolder.INSTANCE;
    }

    /**
     * RCS消息对接智能短信发送处理
     * dispatchPreSendImMessage
     * @param body
     * @param address
     * @return true: reject send
     */
    @Override
    public boolean onDispatchPreSendImMessage(String body,String address){
        // An empty body or address is not handled here; returning false lets the regular send path
        // take over.
        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(address)) {
            CspLog.warn("DispatchSendManager","dispatchPreSendImMessage error");
            return false;
        }
        if (DortaViaUtilControl.isPubPort(address)) {
            CspLog.info("DispatchSendManager", "onDispatchPreSendImMessage isPubPort = true");
            // The insert must come first because its local id is passed to sendIpMsg.
            final String localId = IpMessageDbUtil.insertSendIpMsgToRcsChat(body, address);
            IpMessageController.sendIpMsg(address, body, localId);
            CspLog.info("DispatchSendManager", "onDispatchPreSendImMessage return true, localId: " + localId);
            return true;
        }
        return false;
    }
}
