package app.recycle.data;

import android.content.ContentResolver;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recycle bin: deleted messages are copied into it before the providers delete them, listed
 * and counted there, restored to the providers and cleared. The store is RecycleDataModelImpl; the
 * callers name its operations as the screen they come from does.
 */
public abstract class ConversationManager {
    private static ConversationManager instance;

    public static synchronized ConversationManager getInstance() {
        if (instance == null) {
            instance = new RecycleDataModelImpl(MmsApp.getApplication().getApplicationContext());
        }
        return instance;
    }

    // ---- The store ----

    public abstract void clearAllTables();

    public abstract void deleteRecycleGroupSmsMessages(@NonNull List<Long> idList);

    public abstract void deleteRecycleMmsMessages(@NonNull List<Long> idList);

    public abstract void deleteRecycleSmsOrChat(@NonNull List<Long> idList);

    public abstract void deleteRecycleRcsGroupMessages(long threadId, @NonNull List<Long> idList);

    public abstract void deleteThreadData(Long[] selectItems);

    @NonNull
    public abstract List<Long> listAllThreadIds();

    public abstract Cursor getAddressCursor();

    @NonNull
    public abstract Map<Long, List<Long>> getDeletedRcsGroupMessages(long timeThreshold);

    public abstract int countAllMessages();

    public abstract long getNextGroupId();

    public abstract Cursor queryExpiredMessages(long deleteTime);

    public abstract void recycleConversations(ArrayList<Long> threadIds, boolean limited);

    public abstract void insertRecycleMessageForMms(long threadId, @NonNull List<Long> idList,
            boolean isGroupId, boolean isContains, boolean isReadAll);

    public abstract void insertRecycleMessageForRcs(long threadId, @NonNull List<Long> idList, boolean isReadAll);

    public abstract void insertRecycleMessageForRcsGroup(long threadId, @NonNull List<Long> idList);

    public abstract void insertRecycleMessageForSms(long threadId, @NonNull List<Long> idList,
            boolean isGroupId, boolean isContains, boolean isReadAll);

    public abstract Cursor queryFileTransfers(long msgId, boolean isSpecialChatType);

    public abstract void insertAllToTelephony(Long[] selectItems, ContentResolver contentResolver);

    public abstract void updateThreadById(long threadId);

    public abstract void updateRcsThread(long rcsGroupThreadId);

    public abstract boolean recoverRecycleMessageForRcsGroup(@NonNull List<Long> idList, long rcsGroupThreadId);

    public abstract void recoverRecycleGroupSms(@NonNull List<Long> idList, long threadId);

    public abstract void recoverRecycleMessageForChat(@NonNull List<Long> idList);

    public abstract void recoverRecycleMessageForMms(@NonNull List<Long> idList, long threadId);

    public abstract void recoverRecycleMessageForSms(@NonNull List<Long> idList, long threadId);

    // ---- Moving deleted messages and threads into the bin ----

    public void deleteConversationThreads(ArrayList<Long> threadIds, boolean includeLocked) {
        recycleConversations(threadIds, includeLocked);
    }

    public void recycleThreads(ArrayList<Long> threadIds, boolean includeLocked) {
        recycleConversations(threadIds, includeLocked);
    }

    public void moveSmsToRecycle(long threadId, List<Long> ids, boolean isGroupId, boolean includeLocked,
            boolean isReadAll) {
        insertRecycleMessageForSms(threadId, ids, isGroupId, includeLocked, isReadAll);
    }

    public void recycleMessages(long threadId, List<Long> ids, boolean isGroupId, boolean includeLocked,
            boolean isReadAll) {
        insertRecycleMessageForSms(threadId, ids, isGroupId, includeLocked, isReadAll);
    }

    public void onSmsDeleted(long threadId, List<Long> ids, boolean isGroupId, boolean includeLocked,
            boolean isReadAll) {
        insertRecycleMessageForSms(threadId, ids, isGroupId, includeLocked, isReadAll);
    }

    public void moveMmsToRecycle(long threadId, List<Long> ids, boolean isGroupId, boolean includeLocked,
            boolean isReadAll) {
        insertRecycleMessageForMms(threadId, ids, isGroupId, includeLocked, isReadAll);
    }

    public void onMmsDeleted(long threadId, List<Long> ids, boolean isGroupId, boolean includeLocked,
            boolean isReadAll) {
        insertRecycleMessageForMms(threadId, ids, isGroupId, includeLocked, isReadAll);
    }

    public void onMessagesDeleted(long threadId, List<Long> ids, boolean isGroupId, boolean includeLocked,
            boolean isReadAll) {
        insertRecycleMessageForMms(threadId, ids, isGroupId, includeLocked, isReadAll);
    }

    public void moveChatsToRecycle(long threadId, List<Long> ids, boolean isReadAll) {
        insertRecycleMessageForRcs(threadId, ids, isReadAll);
    }

    public void recycleRcsMessages(long threadId, List<Long> ids, boolean isReadAll) {
        insertRecycleMessageForRcs(threadId, ids, isReadAll);
    }

    public void onChatDeleted(long threadId, List<Long> ids, boolean isReadAll) {
        insertRecycleMessageForRcs(threadId, ids, isReadAll);
    }

    /** The messages of an RCS group conversation of the providers. */
    public void removeMessages(long conversationId, List<Long> ids) {
        insertRecycleMessageForRcsGroup(conversationId, ids);
    }

    // ---- The bin's threads ----

    /** A group id for the recycled rows of one group send. */
    public Long getGroupId() {
        return getNextGroupId();
    }

    public int getRecycleCount() {
        return countAllMessages();
    }

    public List<Long> getAllThreadIds() {
        return listAllThreadIds();
    }

    /** Recounts the thread after its messages changed; a thread left empty is removed. */
    public void refreshThreadMessages(long threadId) {
        updateThreadById(threadId);
    }

    public void updateThread(long threadId) {
        updateThreadById(threadId);
    }

    public void deleteThread(long threadId) {
        updateThreadById(threadId);
    }

    public void notifyThreadChanged(long threadId) {
        updateThreadById(threadId);
    }

    /** Recounts an RCS group of the bin; a group left empty is removed. */
    public void refreshThread(long rcsGroupThreadId) {
        updateRcsThread(rcsGroupThreadId);
    }

    public void removeRecycleThread(long rcsGroupThreadId) {
        updateRcsThread(rcsGroupThreadId);
    }

    /** Restores the threads to the providers and takes them out of the bin. */
    public void restoreRecycled(Long[] threadIds, ContentResolver resolver) {
        insertAllToTelephony(threadIds, resolver);
    }

    public void deleteThreads(Long[] threadIds) {
        deleteThreadData(threadIds);
    }

    public void deleteAllThreads() {
        clearAllTables();
    }

    // ---- Messages of the bin ----

    public Cursor queryRecycledMessage(long msgId, boolean isSpecialChatType) {
        return queryFileTransfers(msgId, isSpecialChatType);
    }

    /** Rows deleted before the time: _id, thread_id and msg_type ("sms" or "mms"). */
    public Cursor queryRecycleMessages(long deleteTime) {
        return queryExpiredMessages(deleteTime);
    }

    public Map<Long, List<Long>> queryGroupMessagesByThread(long deleteTime) {
        return getDeletedRcsGroupMessages(deleteTime);
    }

    public void deleteSmsByIds(List<Long> ids) {
        deleteRecycleSmsOrChat(ids);
    }

    public void clearMessages(List<Long> ids) {
        deleteRecycleSmsOrChat(ids);
    }

    public void deleteMmsByIds(List<Long> ids) {
        deleteRecycleMmsMessages(ids);
    }

    public void clearMms(List<Long> ids) {
        deleteRecycleMmsMessages(ids);
    }

    public void clearGroupSms(List<Long> groupIds) {
        deleteRecycleGroupSmsMessages(groupIds);
    }

    public void deleteGroupMessages(long rcsGroupThreadId, List<Long> ids) {
        deleteRecycleRcsGroupMessages(rcsGroupThreadId, ids);
    }

    public void deleteFromThread(long rcsGroupThreadId, List<Long> ids) {
        deleteRecycleRcsGroupMessages(rcsGroupThreadId, ids);
    }

    // ---- Restoring messages before they are cleared from the bin ----

    public void handleSmsBeforeClear(List<Long> ids, long threadId) {
        recoverRecycleMessageForSms(ids, threadId);
    }

    public void handleGroupSmsBeforeClear(List<Long> groupIds, long threadId) {
        recoverRecycleGroupSms(groupIds, threadId);
    }

    public void handleMmsBeforeClear(List<Long> ids, long threadId) {
        recoverRecycleMessageForMms(ids, threadId);
    }

    public void handleChatsBeforeClear(List<Long> ids) {
        recoverRecycleMessageForChat(ids);
    }

    public void markMessagesRestored(List<Long> ids, long rcsGroupThreadId) {
        recoverRecycleMessageForRcsGroup(ids, rcsGroupThreadId);
    }
}
