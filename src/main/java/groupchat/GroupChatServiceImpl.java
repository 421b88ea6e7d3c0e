package groupchat;

import android.content.Context;
import android.text.TextUtils;

import app.file.DimensionUtils;
import app.rcs.api.AppContextHolder;
import app.rcs.api.GroupChatService;
import app.rcs2.RcsDatabaseUtil;

import com.hihonor.mms.util.CursorHelper;

/**
 * The group chat feature of RCS: which addresses are group chats or mass messages (groups named so
 * in the RCS provider), and the group names kept for the conversation titles.
 */
public class GroupChatServiceImpl implements GroupChatService {
    @Override
    public void clearGroupNameCache() {
        DimensionUtils.clearGroupNameCache();
    }

    @Override
    public boolean isGroupId(String address) {
        Context context = AppContextHolder.getContext();
        return !TextUtils.isEmpty(address) && RcsDatabaseUtil.getThreadIdByGroupId(context, address) > 0;
    }

    @Override
    public boolean isMassId(String address) {
        Context context = AppContextHolder.getContext();
        return !TextUtils.isEmpty(address) && RcsDatabaseUtil.getThreadIdByMassId(context, address) > 0;
    }

    /**
     * The contact's name must be shown anew when the conversation went to another number than the
     * contact's (the name would belong to someone else).
     */
    @Override
    public boolean needResetContactName(String contactName, String contactNumber, String destination) {
        return !TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(destination)
                && !CursorHelper.isSameNumber(contactNumber, destination);
    }
}
