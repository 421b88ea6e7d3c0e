/*
 * Adds the selected messages to favorites. performOperation gathers SMS and MMS ids, with SMS ids
 * resolved through the listener in group mode, plus chat ids from the host, lets FavoritesUtils
 * check them for duplicates, and queues inserts through the listener's query handler.
 * insertedCount carries the outcome to exitEditMode: -1 for a failed check, 0 for nothing
 * inserted, otherwise the number queued, and only the first two produce a toast.
 */
package operation;

import android.app.Activity;
import android.widget.Toast;

import com.android.mms.ui.MessageRecyclerView;
import com.android.rcs.ui.ChatDeleter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.FavoritesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.rcs3.FeatureFlags;

public class FavoriteOperation extends BaseOperation {
    /**
     * Stays 0 when performOperation returns before counting, for instance without a listener.
     */
    protected int insertedCount = 0;
    /**
     * Chat id count from the last performOperation; 0 without a host.
     */
    protected int dortaViaCount = 0;
    public FavoriteOperation(Activity act, HashSet<String> set,
                             MessageRecyclerView.SelectionListener listener, ChatDeleter host,
                             MessageRecyclerView recyclerView) {
        super(act, set, listener, host, recyclerView);
    }

    /**
     * Uses token 9798 when MMS ids exist, or with chat enabled when MMS plus chat ids exist, and
     * 9799 otherwise; e.g. no MMS and two chats with chat enabled gives 9798. After the insert is
     * queued, a chat host syncs the SMS ids when the feature flag is on and a message list exists.
     */
    private void insertFavorites(List<Long> mmsIds, List<Long> smsIds, List<Long> chatIds) {
        boolean hasMms = !mmsIds.isEmpty();
        if (host != null && host.isChatEnabled()) {
            hasMms = mmsIds.size() + chatIds.size() > 0;
        }
        if (listener == null) { return; }
        listener.getQueryHandler().startInsert(
            hasMms ? 9798
                   : 9799,
            null, FavoritesUtils.URI_FAV_SMS,
            FavoritesUtils.getAddFavoritesContent(
                listener.getFragment().getContext(), "sms-multy", smsIds));
        if (FeatureFlags.isEnabled() && host != null && listener.getMessageList() != null) {
            host.syncFavoriteSms(smsIds, listener.getMessageList().size());
        }
    }

    /**
     * The toast appears only when nothing was inserted. The count is rebuilt from the selection
     * plus dortaViaCount, because the lists used in performOperation are not kept.
     */
    @Override
    protected void exitEditMode() {
        if (insertedCount <= 0) {
            List<Long> mmsIds = new ArrayList<>();
            List<Long> smsIds = new ArrayList<>();
            collectIds(smsIds, mmsIds);
            String toastMsg;
            int count = smsIds.size() + mmsIds.size() + dortaViaCount;
            if (insertedCount == -1) {
                toastMsg = activity.getResources().getString(R.string.add_favorite_failed_Toast);
            } else {
                toastMsg =  activity.getResources().getQuantityString(
                    R.plurals.already_in_favorites_Toast_Plurals, count, count);
            }
            if (listener != null) {
                Toast.makeText(listener.getFragment().getContext(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        }
        super.exitEditMode();
    }

    /**
     * Starts from the last field and, in group mode, lets the listener map the group id and that
     * id to the id used here.
     */
    @Override
    protected long getMsgId(String typeId) {
        long msgId = parseMsgId(typeId);
        if (listener != null && listener.isGroupMode()) {
            long msgUId = parseMsgUId(typeId);
            msgId = listener.resolveMsgId(msgUId, msgId);
        }
        return msgId;
    }

    @Override
    protected void performOperation() {
        List<Long> mmsIds = new ArrayList<>();
        List<Long> smsIds = new ArrayList<>();
        collectIds(smsIds, mmsIds);
        List<Long> chatIds = new ArrayList<>();
        List<Long> chatTypeIds = new ArrayList<>();
        // The host supplies chat ids and their type ids from the full selection.
        if (host != null) {
            chatIds = host.getChatIds(selectedKeys);
            chatTypeIds = host.getChatTypeIds(selectedKeys);
            dortaViaCount = chatIds.size();
        }
        if (listener == null) { return; }
        listener.setOperating(true);
        // A result of -1 from either duplicate check makes the combined result -1; otherwise the
        // two counts are added.
        int dupCount = FavoritesUtils.checkAndRemoveDuplicateMsgs(listener.getFragment().getContext(), smsIds, mmsIds);
        if (FavoritesUtils.getHwCust() != null) {
            // index is the message list size, or 0 when there is none.
            int index = listener.getMessageList() == null ? 0 : listener.getMessageList().size();
            int chatDupCount = FavoritesUtils.getHwCust()
                .checkAndRemoveDuplicateChats(listener.getFragment().getContext(), chatIds, chatTypeIds, index);
            dupCount = dupCount == -1 || chatDupCount == -1 ? -1 : dupCount + chatDupCount;
        }
        if (dupCount == -1) {
            insertedCount = -1;
            return;
        }
        // Counted from the lists after the duplicate checks, e.g. 3 SMS and 1 MMS give 4, or 6
        // with two chats when chat is enabled.
        insertedCount = smsIds.size() + mmsIds.size();
        if (host != null && host.isChatEnabled()) {
            insertedCount += chatIds.size();
            CspLog.i("FavoriteOperation", " mInsertMsgCnt =  "
                + insertedCount + " dupCount = " + dupCount);
        }
        // A count of 0 skips every insert and leads to the already-in-favorites toast.
        if (insertedCount == 0) {
            return;
        }
        // SMS and MMS go to separate favorites URIs; the MMS insert always uses token 9799.
        if (!smsIds.isEmpty()) { insertFavorites(mmsIds, smsIds, chatIds); }
        if (!mmsIds.isEmpty()) {
            listener.getQueryHandler().startInsert(
                9799, null,
                FavoritesUtils.URI_FAV_MMS, FavoritesUtils.getAddFavoritesContent(
                    listener.getFragment().getContext(), "mms-multy", mmsIds));
        }
        // Chat inserts receive both tokens and the current message list size.
        if (host != null) {
            host.addChatsToFavorites(chatIds, mmsIds, listener.getQueryHandler(),
                9798,
                9799,
                listener.getMessageList() == null ? 0 : listener.getMessageList().size());
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.copy_to_favorites;
    }
}
