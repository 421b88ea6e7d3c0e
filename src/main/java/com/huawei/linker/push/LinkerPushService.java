/*
 * Receives push callbacks and forwards them to the IP message processor on a background thread.
 * Incoming message data is parsed with the callback registered on LinkerPushAgent, after
 * initialization of the linker is attempted. New tokens go to the same processor's onToken. Send,
 * send-error and deleted-message events are only logged.
 */
package com.huawei.linker.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.linker.entry.Linker;
import com.huawei.linker.entry.api.IProcessorFactory;
import com.huawei.linker.utils.ThreadUtils;

/**
 * @description LinkerPushService
 */
public class LinkerPushService extends HmsMessageService {
    private static final String TAG = "LinkerPushService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a data payload is dropped before any background work starts.
        if (remoteMessage == null || remoteMessage.getData() == null) {
            return;
        }

        ThreadUtils.runOnThread(() -> {
            try {
                // Initialization is attempted first, then pendProcessorFactory is asked for a
                // factory. A null factory drops the message with a warning, and any exception in
                // this chain is logged and the message is dropped.
                Linker.getInstance().tryInit(true);
                IProcessorFactory processorFactory = Linker.getInstance().pendProcessorFactory();
                if (processorFactory != null) {
                    // The callback is whatever LinkerPushAgent.init stored, and it is null if init
                    // has not run.
                    processorFactory.getIpMsgProcessor().parseIpMsg(remoteMessage.getData(),
                            LinkerPushAgent.getInstance().getCallback());
                } else {
                    Log.w(TAG, "onPushMsg: processor factory is null");

                }
            } catch (Exception e) {
                Log.e(TAG, "onPushMsg error");
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken");
        ThreadUtils.runOnThread(() -> {
            // Unlike onMessageReceived, no tryInit call comes before this lookup. The token is
            // passed with a null second argument, as in LinkerPushAgent.
            IProcessorFactory processorFactory = Linker.getInstance().pendProcessorFactory();
            if (processorFactory != null) {
                processorFactory.getIpMsgProcessor().onToken(token, null);
            } else {
                Log.w(TAG, "onToken: processor factory is null");
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.i(TAG, "onMessageSent called, message id:" + msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        Log.i(TAG, "onSendError called, message id:" + msgId);
    }

    @Override
    public void onDeletedMessages() {
        Log.i(TAG, "onDeletedMessages called");
    }

}
