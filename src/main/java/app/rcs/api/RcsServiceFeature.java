/*
 * Declares service-level lifecycle and state queries for the messaging feature: setup and
 * teardown, service start and rebind, login, switch and version checks, IM availability and group
 * status handling. Several queries come as overloads that add one argument, namely
 * canProcessGroupChat, isImAvailable and isNeedShowWarningDialog. getValueFormService,
 * getRcsImSessionStartValue and acceptRcsImSession repeat RcsMessageFeature signatures.
 */
package app.rcs.api;

import android.content.Context;
import android.net.Uri;

import com.hihonor.featurelayer.IFeature;

import java.util.Calendar;

public interface RcsServiceFeature extends IFeature {

    /**
     * init takes a Context and deInit takes none; initContext is a separate entry point that also
     * takes a Context.
     */
    void init(Context context);

    String getValueFormService(String key);

    void setDisplayReportStatus();

    int getRcsImSessionStartValue();

    void acceptRcsImSession(String number);

    void startService();

    boolean isUpVersion();

    boolean isMaapVersion();

    boolean isGroupChatNicknameEnabled();

    boolean isSeamlessMessagingUx();

    boolean isSupportAllCharacters();

    void rebindRcsService();

    void startContactDetailActivityFromGroupChat(String groupId, String myNumber, Context mContext);

    void deInit();

    boolean isRcsServiceEnabledAndUserLogin();

    void checkRcsAccount();

    void initContext(Context context);

    boolean rcsIsLogin();

    boolean isRcsSwitchEnabled();

    boolean isRcsServiceBound();

    boolean setGroupInviteAutoAccept(Context context, int arrowValue);

    void setFtFileAcceptSwitch(Context context, int result, String address);

    void resetRcsConfig();

    void resetGroupChatSetting();

    void syncGroupsToSdk();

    boolean canProcessGroupChat(String groupId);

    boolean canProcessGroupChat(String groupId, String groupError);

    /**
     * Returns an int status for a group id string, the same shape recoverOrChangeGroupStatus takes
     * as its second argument.
     */
    int getRcsGroupStatus(String groupID);

    String getGroupMemberNickname(String groupId, long contactId);

    void recoverOrChangeGroupStatus(String groupID, int groupStatus);

    boolean isGroupChatEnable();

    boolean isImAvailableIgnoreLoginStatus(String address);

    /**
     * Three availability checks share the address string: this one, an overload adding
     * fromChatList, and isImAvailableIgnoreLoginStatus.
     */
    boolean isImAvailable(String number);

    boolean isImAvailable(String number, boolean fromChatList);

    boolean isRcsImServiceSwitchEnabled();

    boolean isRcsImSupportStoreAndForward();

    boolean isRcsFileSupportStoreAndForward();

    void markAllSendingMsgAsFailed(Context context);

    void markAllSendingGroupMsgFailed(Context context);

    boolean isResendImAvailable(String recipient);

    boolean setImThreadDisplayMergeStatus(Context context, int displayMergeSwitch);

    /**
     * Takes the same Context, int limitOption and Uri as isMoreThanCmccRcsLimit, plus an isMms
     * boolean.
     */
    boolean checkCmccRcsLimit(Context context, int limitOption, Uri extraStreamUri, boolean isMms);

    boolean isGroupAutoAccept();

    boolean isMoreThanCmccRcsLimit(Context context, int limitOption, Uri extraStrem);

    /**
     * Overloaded with a three-argument form that adds addBufferTime;
     * isNeedShowWarningDialogResendFile takes only a Context.
     */
    boolean isNeedShowWarningDialog(Context context, Calendar calendar);

    boolean isNeedShowWarningDialog(Context context, Calendar send, boolean addBufferTime);

    boolean isNeedShowWarningDialogResendFile(Context mContext);

    boolean isShowDisconnectedNotify();
}
