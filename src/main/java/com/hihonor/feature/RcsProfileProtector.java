package com.hihonor.feature;

import android.content.Context;
import android.net.Uri;
import app.rcs.api.RcsServiceFeature;
import com.hihonor.featurelayer.IFeature;
import java.util.Calendar;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class RcsProfileProtector implements RcsServiceFeature {
    @Override
    public void init(Context context) {
    }

    @Override
    public String getValueFormService(String key) {
        return null;
    }

    @Override
    public void setDisplayReportStatus() {
    }

    @Override
    public int getRcsImSessionStartValue() {
        return 0;
    }

    @Override
    public void acceptRcsImSession(String number) {
    }

    @Override
    public void startService() {
    }

    @Override
    public boolean isUpVersion() {
        return false;
    }

    @Override
    public boolean isMaapVersion() {
        return false;
    }

    @Override
    public boolean isGroupChatNicknameEnabled() {
        return false;
    }

    @Override
    public boolean isSeamlessMessagingUx() {
        return false;
    }

    @Override
    public boolean isSupportAllCharacters() {
        return false;
    }

    @Override
    public void rebindRcsService() {
    }

    @Override
    public void startContactDetailActivityFromGroupChat(String groupId, String myNumber, Context mContext) {
    }

    @Override
    public void deInit() {
    }

    @Override
    public boolean isRcsServiceEnabledAndUserLogin() {
        return false;
    }

    @Override
    public void checkRcsAccount() {
    }

    @Override
    public void initContext(Context context) {
    }

    @Override
    public boolean rcsIsLogin() {
        return false;
    }

    @Override
    public boolean isRcsSwitchEnabled() {
        return false;
    }

    @Override
    public boolean isRcsServiceBound() {
        return false;
    }

    @Override
    public boolean setGroupInviteAutoAccept(Context context, int arrowValue) {
        return false;
    }

    @Override
    public void setFtFileAcceptSwitch(Context context, int result, String address) {
    }

    @Override
    public void resetRcsConfig() {
    }

    @Override
    public void resetGroupChatSetting() {
    }

    @Override
    public void syncGroupsToSdk() {
    }

    @Override
    public boolean canProcessGroupChat(String groupId) {
        return false;
    }

    @Override
    public boolean canProcessGroupChat(String groupId, String groupError) {
        return false;
    }

    @Override
    public int getRcsGroupStatus(String groupID) {
        return 0;
    }

    @Override
    public String getGroupMemberNickname(String groupId, long contactId) {
        return null;
    }

    @Override
    public void recoverOrChangeGroupStatus(String groupID, int groupStatus) {
    }

    @Override
    public boolean isGroupChatEnable() {
        return false;
    }

    @Override
    public boolean isImAvailableIgnoreLoginStatus(String address) {
        return false;
    }

    @Override
    public boolean isImAvailable(String number) {
        return false;
    }

    @Override
    public boolean isImAvailable(String number, boolean fromChatList) {
        return false;
    }

    @Override
    public boolean isRcsImServiceSwitchEnabled() {
        return false;
    }

    @Override
    public boolean isRcsImSupportStoreAndForward() {
        return false;
    }

    @Override
    public boolean isRcsFileSupportStoreAndForward() {
        return false;
    }

    @Override
    public void markAllSendingMsgAsFailed(Context context) {
    }

    @Override
    public void markAllSendingGroupMsgFailed(Context context) {
    }

    @Override
    public boolean isResendImAvailable(String recipient) {
        return false;
    }

    @Override
    public boolean setImThreadDisplayMergeStatus(Context context, int displayMergeSwitch) {
        return false;
    }

    @Override
    public boolean checkCmccRcsLimit(Context context, int limitOption, Uri extraStreamUri, boolean isMms) {
        return false;
    }

    @Override
    public boolean isGroupAutoAccept() {
        return false;
    }

    @Override
    public boolean isMoreThanCmccRcsLimit(Context context, int limitOption, Uri extraStrem) {
        return false;
    }

    @Override
    public boolean isNeedShowWarningDialog(Context context, Calendar calendar) {
        return false;
    }

    @Override
    public boolean isNeedShowWarningDialog(Context context, Calendar send, boolean addBufferTime) {
        return false;
    }

    @Override
    public boolean isNeedShowWarningDialogResendFile(Context mContext) {
        return false;
    }

    @Override
    public boolean isShowDisconnectedNotify() {
        return false;
    }
}
