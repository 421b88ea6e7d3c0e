/*
 * Routes Android Handler messages that carry a Bundle in their obj field to overridable hook
 * methods, chosen by the integer message code in what. handleMessage first drops null messages,
 * then logs and drops any message whose obj is not a Bundle, then tries a two-code top-level
 * switch followed by five grouped inner switches, each signalling a match through a local flag.
 * Subclasses supply a name for the log tag and override only the hooks they need; every default
 * hook just logs, sometimes with a few Bundle values. Code that matches no group falls through to
 * a warning log.
 */
package com.hihonor.rcs.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.hihonor.cspcommon.CspLog;
import safe.util.SafeInterfaceUtils;

/**
 * Abstract base for RCS event handlers: each subclass must implement getHandlerName, and all
 * dispatch runs on the thread of the Looper the Handler is bound to.
 */
public abstract class RcsEventHandler extends Handler {
    /**
     * Fixed prefix that getLogTag joins with the subclass name to form every log tag.
     */
    private static final String TAG = "RcsEventHandler_";

    /**
     * Called for every log line through getLogTag; a null return does not fail and just appears as
     * the text "null" in the tag, since the tag is built by string concatenation.
     */
    public abstract String getHandlerName();

    /**
     * Binds to the calling thread's Looper, as the plain Handler constructor does, so it must run
     * on a thread that already has a Looper.
     */
    public RcsEventHandler() {
        super();
    }

    /**
     * Binds to the given Looper, so handleMessage runs on that Looper's thread.
     */
    public RcsEventHandler(Looper looper) {
        super(looper);
    }

    /**
     * Rebuilt on each call rather than cached, so it always reflects the current getHandlerName
     * result; for a handler named "Chat" the tag is "RcsEventHandler_Chat".
     */
    private String getLogTag() {
        return TAG + getHandlerName();
    }

    /**
     * default handle msg method, if msg's obj is not a bundle, will do nothing and log it
     *
     * @param msg msg
     */
    @Override
    public void handleMessage(Message msg) {
        // A null message is only logged at debug level, and no hook runs.
        if (msg == null) {
            CspLog.d(getLogTag(), "handleMessage failed msg is null!");
            return;
        }
        Object obj = msg.obj;
        // instanceof is false for a null obj as well, so both a missing payload and a non-Bundle
        // payload take the warning path; every hook called below therefore receives a non-null
        // Bundle.
        if (!(obj instanceof Bundle)) {
            logWhenHandleMessageFailed(msg);
            return;
        }
        Bundle bundle = (Bundle) obj;
        CspLog.infoFormat(getLogTag(), "handleMessage msg : %{public}d", msg.what);
        // Only codes 100 and 101 are matched at this level; every other code goes to default,
        // where the grouped inner switches are tried in turn.
        switch (msg.what) {
            case 100:
                handleServiceConnected(bundle);
                break;
            case 101:
                handleLoginStatusChanged(bundle);
                break;
            default:
                // A break inside an inner switch leaves only that inner switch, so each group sets
                // its flag to true, clears it in its own default, and then uses an explicit break
                // to leave the outer switch once a case has matched.
                boolean loginHandled = true;
                switch (msg.what) {
                    // Code 1201 reaches the same hook as top-level code 101, so an override of
                    // handleLoginStatusChanged serves both codes.
                    case 1201:
                        handleLoginStatusChanged(bundle);
                        break;
                    case 105:
                        handleCaasRegisterFailed(bundle);
                        break;
                    case 2000:
                        handleGroupFtResumeFailed(bundle);
                        break;
                    case 1202:
                        handleLoginFailedForbidden(bundle);
                        break;
                    case 106:
                        handleRefreshMaapView(bundle);
                        break;
                    default:
                        loginHandled = false;
                        break;
                }
                // For code 105, the first inner switch matches and this break ends dispatch, so
                // the later groups never see the message.
                if (loginHandled) {
                    break;
                }
                // Second group; it is reached only when the first group left loginHandled false.
                boolean fileTransferHandled = true;
                switch (msg.what) {
                    case 1116:
                        handleFileKeepResume(bundle);
                        break;
                    case 1101:
                        handleFileTransStatusChanged(bundle);
                        break;
                    case 1102:
                        handleFileTransProgress(bundle);
                        break;
                    default:
                        fileTransferHandled = false;
                        break;
                }
                if (fileTransferHandled) {
                    break;
                }
                // Third group, tried only after both earlier flags came out false; it holds the
                // most cases.
                boolean groupHandled = true;
                switch (msg.what) {
                    case 1308:
                        handleGroupInviteStatusChanged(bundle);
                        break;
                    case 1310:
                        handleGroupCreatedResult(bundle);
                        break;
                    case 1010:
                        handleGroupExitResult(bundle);
                        break;
                    case 1002:
                        handleGroupUpdateComplete(bundle);
                        break;
                    case 1004:
                        handleGroupDismissResult(bundle);
                        break;
                    case 1009:
                        handleGroupChairmanTransferResult(bundle);
                        break;
                    case 1001:
                        handleGroupListChange(bundle);
                        break;
                    case 1006:
                        handleGroupMemberRemoveResult(bundle);
                        break;
                    case 1011:
                        handleGroupOperationCancelled(bundle);
                        break;
                    case 1005:
                        handleGroupDismissed(bundle);
                        break;
                    case 1007:
                        handleGroupMemberKicked(bundle);
                        break;
                    case 1003:
                        handleGroupTopicModify(bundle);
                        break;
                    case 1008:
                        handleGroupSubscribeInfoChange(bundle);
                        break;
                    default:
                        groupHandled = false;
                        break;
                }
                if (groupHandled) {
                    break;
                }
                // Fourth group, reached only when none of the three earlier groups matched.
                boolean imHandled = true;
                switch (msg.what) {
                    case 1303:
                        handleImMessageIncoming(bundle);
                        break;
                    case 1301:
                        handleImComposingChanged(bundle);
                        break;
                    case 1302:
                        handleImNotSupportSf(bundle);
                        break;
                    default:
                        imHandled = false;
                        break;
                }
                if (imHandled) {
                    break;
                }
                // Fifth group, the last one that uses a flag before the final switch.
                boolean displayNameHandled = true;
                switch (msg.what) {
                    case 1322:
                        handleMyGroupDisplayNameChanged(bundle);
                        break;
                    case 1323:
                        handleModifyDisplayNameFailed(bundle);
                        break;
                    case 1321:
                        handleGroupMemberNameChanged(bundle);
                        break;
                    default:
                        displayNameHandled = false;
                        break;
                }
                if (displayNameHandled) {
                    break;
                }
                // The final switch needs no flag because nothing follows it; for what = 9999, all
                // five inner switches leave their flags false and the code lands in the warning
                // below.
                switch (msg.what) {
                    case 104:
                        handleRcsSwitchChanged(bundle);
                        break;
                    case 2001:
                        handleCheckRcsAccountResult(bundle);
                        break;
                    case 2003:
                        handleRcsPrivacyChanged(bundle);
                        break;
                    case 102:
                        handleGroupMemberChangedFromReceiver(bundle);
                        break;
                    case 103:
                        handleGroupCreatedFromReceiver(bundle);
                        break;
                    case 1504:
                        handleCapabilityChanged(bundle);
                        break;
                    default:
                        CspLog.warnFormat(getLogTag(), "the msg: %{public}d is not handle in super handler!", msg.what);
                        break;
                }
        }
    }

    private void logWhenHandleMessageFailed(Message msg) {
        CspLog.warnFormat(getLogTag(), "handleMessage failed for msg : %{public}d, the obj is not bundle", msg.what);
    }

    /**
     * Bundle.getBoolean returns false when "is_rcs_login" is absent, so a Bundle without the key
     * logs isLogin = false.
     */
    protected void handleServiceConnected(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        CspLog.infoFormat(getLogTag(), "handleServiceConnected isLogin = %{public}b ", bundle.getBoolean("is_rcs_login"));
    };

    /**
     * Shared by codes 101 and 1201; a missing "is_rcs_login" key logs false, just as in
     * handleServiceConnected.
     */
    protected void handleLoginStatusChanged(Bundle bundle) {
        if (bundle == null) {
            return;
        }
       CspLog.infoFormat(getLogTag(), "handleLoginStatusChanged isLogin = %{public}b ", bundle.getBoolean("is_rcs_login"));
    };

    /**
     * Default hooks with only a fixed log line ignore the Bundle entirely, so an override need not
     * call super to keep any behaviour.
     */
    protected void handleCaasRegisterFailed(Bundle bundle) {
        CspLog.i(getLogTag(), "handleCaasRegisterFailed");
    };

    protected void handleGroupFtResumeFailed(Bundle bundle) {
        CspLog.i(getLogTag(), "handleGroupFtResumeFailed");
    };

    protected void handleLoginFailedForbidden(Bundle bundle) {
        CspLog.i(getLogTag(), "handleLoginFailedForbidden");
    };

    protected void handleRefreshMaapView(Bundle bundle) {
        CspLog.i(getLogTag(), "handleRefreshMaapView");
    };



    protected void handleFileKeepResume(Bundle bundle) {
        CspLog.i(getLogTag(), "handleFileKeepResume");
    };

    /**
     * The null check matters only when a subclass calls this hook directly, because handleMessage
     * never passes a null Bundle.
     */
    protected void handleFileTransProgress(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Reads the message id under the key "ft.msg_id" through the SafeInterfaceUtils helper
        // rather than directly from the Bundle.
        long msgId = SafeInterfaceUtils.getBundleLongNoDefault(bundle,"ft.msg_id");
        CspLog.infoFormat(getLogTag(), "handleFileTransStatusChanged msgId = %{public}d", msgId);
    };

    protected void handleFileTransStatusChanged(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Reads the status string and the message id, the same "ft.msg_id" key used by
        // handleFileTransProgress, and logs both values.
        String status = SafeInterfaceUtils.getBundleString(bundle,"rcs.ft.status");
        long msgId = SafeInterfaceUtils.getBundleLongNoDefault(bundle,"ft.msg_id");
        CspLog.infoFormat(getLogTag(), "handleFileTransStatusChanged msgId = %{public}d, status = %{public}s", msgId, status);
    };



    protected void handleGroupOperationCancelled(Bundle bundle) {
        CspLog.i(getLogTag(), "handleGroupOperationCancelled");
    };

    /**
     * Reads the group id under "rcsGroupId" and the outcome under "group_management_result", the
     * key pair shared by most of the group-result hooks below.
     */
    protected void handleGroupChairmanTransferResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        boolean isSucceed = SafeInterfaceUtils.getBundleBoolean(bundle,"group_management_result");
        CspLog.infoFormat(getLogTag(), "handleGroupDismissResult, group id = %{public}s , isSucceed = %{public}b", groupId, isSucceed);
    };

    protected void handleGroupMemberNameChanged(Bundle bundle) {
        CspLog.i(getLogTag(), "handleGroupMemberNameChanged");
    };

    protected void handleGroupCreatedFromReceiver(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // This hook and handleGroupMemberChangedFromReceiver read the key "groupId", whereas the
        // group-management hooks read "rcsGroupId", so a Bundle must use the key matching its
        // message code.
        CspLog.infoFormat(getLogTag(), "handleGroupCreatedFromReceiver group id = %{public}s ", SafeInterfaceUtils.getBundleString(bundle,"groupId"));

    };

    protected void handleGroupMemberChangedFromReceiver(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Reached through top-level fallthrough code 102 in the last switch, not through the group
        // switch.
        CspLog.infoFormat(getLogTag(), "handleGroupMemberChangedFromReceiver group id = %{public}s ", SafeInterfaceUtils.getBundleString(bundle,"groupId"));
    };

    protected void handleGroupMemberRemoveResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        boolean isSucceed = SafeInterfaceUtils.getBundleBoolean(bundle,"group_management_result");
        // Adds an integer "reason" to the id and outcome fields read by the other group-result
        // hooks.
        int reason = SafeInterfaceUtils.getBundleIntNoDefault(bundle,"reason");
        CspLog.infoFormat(getLogTag(), "handleGroupDismissResult, group id = %{public}s , isSucceed = %{public}b, reason = %{public}d", groupId, isSucceed, reason);
    };

    protected void handleGroupDismissResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        boolean isSucceed = SafeInterfaceUtils.getBundleBoolean(bundle,"group_management_result");
        CspLog.infoFormat(getLogTag(), "handleGroupDismissResult, group id = %{public}s , isSucceed = %{public}b", groupId, isSucceed);
    };

    protected void handleGroupDismissed(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Only the group id is read here; no outcome flag is read or logged.
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        CspLog.infoFormat(getLogTag(), "handleGroupDismissResult, group id = %{public}s ", groupId);
    };

    protected void handleGroupExitResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        boolean isSucceed = SafeInterfaceUtils.getBundleBoolean(bundle,"group_management_result");
        CspLog.infoFormat(getLogTag(), "handleGroupExitResult, group id = %{public}s , isSucceed = %{public}b", groupId, isSucceed);
    };

    protected void handleGroupTopicModify(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        boolean isSucceed = SafeInterfaceUtils.getBundleBoolean(bundle,"group_management_result");
        CspLog.infoFormat(getLogTag(), "handleGroupTopicModify, group id = %{public}s , isSucceed = %{public}b", groupId, isSucceed);
    };

    protected void handleGroupSubscribeInfoChange(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Logs only the group id; the hook reads no outcome field.
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        CspLog.infoFormat(getLogTag(), "handleGroupSubscribeInfoChange group id = %{public}s", groupId);
    }

    protected void handleGroupCreatedResult(Bundle bundle) {
        CspLog.i(getLogTag(), "handleGroupCreatedResult");
    };

    protected void handleGroupInviteStatusChanged(Bundle bundle) {
        CspLog.i(getLogTag(), "handleGroupInviteStatusChanged");
    };

    /**
     * The Bundle is checked for null but none of its contents are read.
     */
    protected void handleGroupListChange(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        CspLog.i(getLogTag(), "handleGroupListChange");
    };

    protected void handleGroupMemberKicked(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Reads only "rcsGroupId", as handleGroupDismissed does.
        String groupId = SafeInterfaceUtils.getBundleString(bundle,"rcsGroupId");
        CspLog.infoFormat(getLogTag(), "handleGroupDismissResult, group id = %{public}s ", groupId);
    };

    protected void handleGroupUpdateComplete(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        CspLog.i(getLogTag(), "handleGroupUpdateComplete");
    }

    protected void handleImComposingChanged(Bundle bundle) {
        CspLog.i(getLogTag(), "handleImComposingChanged");
    }

    protected void handleImMessageIncoming(Bundle bundle) {
        CspLog.i(getLogTag(), "handleImMessageIncoming");
    }

    protected void handleImNotSupportSf(Bundle bundle) {
        CspLog.i(getLogTag(), "handleImNotSupportSf");
    }

    protected void handleModifyDisplayNameFailed(Bundle bundle) {
        CspLog.i(getLogTag(), "handleModifyDisplayNameFailed");
    };

    protected void handleMyGroupDisplayNameChanged(Bundle bundle) {
        CspLog.i(getLogTag(), "handleMyGroupDisplayNameChanged");
    };

    /**
     * Bundle.getInt returns 0 when "rcs_switch_status" is absent, so a missing key logs status =
     * 0.
     */
    protected void handleRcsSwitchChanged(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        CspLog.infoFormat(getLogTag(), "handleRcsSwitchChanged status = %{public}d ", bundle.getInt("rcs_switch_status"));
    }

    protected void handleCheckRcsAccountResult(Bundle bundle) {
        CspLog.i(getLogTag(), "handleCheckRcsAccountResult");
    }

    /**
     * Checks for null but reads nothing from the Bundle before logging.
     */
    protected void handleRcsPrivacyChanged(Bundle bundle){
        if (bundle == null) {
            return;
        }
        CspLog.i(getLogTag(), "handleRcsPrivacyChanged");
    }

    /**
     * Reached through code 1504 in the final switch; the default logs a fixed line and does not
     * read the Bundle.
     */
    protected void handleCapabilityChanged(Bundle bundle){
        CspLog.i(getLogTag(), "handleCapabilityChanged");
    }
}
