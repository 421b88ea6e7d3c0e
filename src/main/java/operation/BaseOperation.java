/*
 * Shared base for multi-select actions on a message list: it keeps its own copy of the selected
 * keys and the UI collaborators, decodes each key into a type and numeric ids, and sorts the
 * selection into SMS, MMS and chat id lists. A key is a comma-separated string whose first field
 * is the type, whose last field is the message id and whose second-to-last field is the id used in
 * group mode; locked and unlocked keys contain ",L," or ",U,". Subclasses supply performOperation
 * and a title resource, and start passes both, with exitEditMode, to the listener's progress
 * runner.
 */
package operation;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.data.SlideshowModel;
import com.android.mms.ui.MessageRecyclerView;
import com.android.rcs.ui.ChatDeleter;
import com.google.android.mms.util.PduCache;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.SafeNumberParser;

import java.util.HashSet;
import java.util.List;

import fileloader.ChooserHost;

import app.file.DimensionUtils;

public abstract class BaseOperation{
    protected Activity activity;
    /**
     * Own copy of the caller's selection, filled in the constructor and read by every collect
     * method, so later changes to the caller's set do not reach it.
     */
    protected HashSet<String> selectedKeys = new HashSet<>();
    protected MessageRecyclerView.SelectionListener listener;
    /**
     * Null by default; DeleteOperation and FavoriteOperation skip their host chat steps when it is
     * null.
     */
    protected ChatDeleter host = null;
    protected MessageRecyclerView recyclerView;

    BaseOperation(Activity act, HashSet<String> set,
                             MessageRecyclerView.SelectionListener listener, ChatDeleter host,
                             MessageRecyclerView recyclerView) {
        // A null set leaves the selection empty, and BaseOperation.start then only logs and
        // returns.
        if (set != null) {
            selectedKeys.addAll(set);
        }
        activity = act;
        this.listener = listener;
        this.host = host;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the field after the last comma, e.g. "sms,U,12,34" gives 34; an empty key gives 0
     * and a key with no comma is parsed whole.
     */
    protected static long parseMsgId(String typeId) {
        final String dlm = ",";
        if (typeId.length() == 0) { return 0; }
        int last = typeId.lastIndexOf(dlm.charAt(0));
        String msgId = typeId.substring(last + 1);
        return SafeNumberParser.safeParseLong(msgId, 0, "BaseOperation", "getMsgIdFromTypeId");
    }

    /**
     * Returns the text before the first comma, e.g. "mms,L,5,9" gives "mms"; a key with no comma,
     * or one starting with a comma, gives "" and so matches no type in the collect methods.
     */
    protected static String parseType(String typeId) {
        int index = typeId.indexOf(",");
        if (typeId.length() <= 0 || index <= 0) {
            return "";
        }
        return typeId.substring(0, index);
    }

    /**
     * Drops the last field and returns the one before it, e.g. "sms,U,12,34" gives 12; null, empty
     * or comma-free input, or a key whose only comma is its first character such as ",34", gives
     * 0.
     */
    protected static long parseMsgUId(String typeId) {
        final String dlm = ",";
        if (typeId == null || typeId.length() == 0) { return 0; }
        int lastOne = typeId.lastIndexOf(dlm.charAt(0));
        if (lastOne == -1) { return 0; }
        typeId = typeId.substring(0, lastOne);
        if (typeId.length() == 0) { return 0; }
        int last = typeId.lastIndexOf(dlm.charAt(0));
        String msgUId = typeId.substring(last + 1);
        return SafeNumberParser.safeParseLong(msgUId, 0, "BaseOperation", "getMsgUIdFromTypeId");
    }

    protected void exitEditMode() {
        if (recyclerView == null) return;
        if (recyclerView.isInEditMode()) {
            recyclerView.exitEditMode();
        }
    }

    /**
     * Picks the group-mode id (second-to-last field) when the listener reports group mode,
     * otherwise the last field; FavoriteOperation overrides this, so the SMS ids gathered below
     * depend on the subclass.
     */
    protected long getMsgId(String typeId) {
        if (listener != null && listener.isGroupMode()) {
            return parseMsgUId(typeId);
        }
        return parseMsgId(typeId);
    }

    protected void collectIds(List<Long> smsIds, List<Long> mmsIds) {
        collectSmsAndMmsIds(smsIds, mmsIds, false);
    }

    /**
     * MMS ids always come from parseMsgId, while SMS ids go through getMsgId and so switch to the
     * group id in group mode; keys of any other type are ignored, and null lists make this a
     * no-op.
     */
    protected void collectSmsAndMmsIds(List<Long> smsIds, List<Long> mmsIds,
            boolean withoutLocked) {
        if (smsIds == null || mmsIds == null) {
            return;
        }
        for (String s : selectedKeys) {
            String type = parseType(s);
            if (withoutLocked && s.contains(",L,")) {
                continue;
            }
            if ("mms".equals(type)) {
                mmsIds.add(parseMsgId(s));
            } else if ("sms".equals(type)) {
                smsIds.add(getMsgId(s));
            }
        }
    }

    /**
     * Keeps only keys in the state opposite to needLocked: true collects ",U," keys and false
     * collects ",L," keys, so a lock pass touches only unlocked messages and an unlock pass only
     * locked ones. Keys with neither marker are skipped before the type check, so only marked keys
     * of an unknown type are logged.
     */
    protected void collectIdsByFilter(List<Long> smsIds, List<Long> mmsIds, boolean needLocked) {
        if (smsIds == null || mmsIds == null) {
            return;
        }
        for (String s : selectedKeys) {
            String type = parseType(s);
            String lockedCat = ",L,";
            String unlockedCat = ",U,";
            if (!s.contains(needLocked ? unlockedCat : lockedCat)) {
                continue;
            }
            if ("mms".equals(type)) {
                mmsIds.add(parseMsgId(s));
            } else if ("sms".equals(type)) {
                smsIds.add(getMsgId(s));
            } else {
                CspLog.error("BaseOperation", "type is unkown");
            }
        }
    }

    /**
     * Compares the selection size with the SMS count when the view mode is 3, where an empty
     * selection never counts as all, and with the total count otherwise; no recycler view means
     * false.
     */
    protected boolean isAllSelected() {
        if (recyclerView == null) {
            return false;
        }
        if (recyclerView.getViewMode() == 3) {
            if (selectedKeys.isEmpty()) {
                return false;
            } else {
                return selectedKeys.size() == recyclerView.getSmsCount();
            }
        } else {
            return selectedKeys.size() == recyclerView.getCount();
        }
    }

    /**
     * Submits one request per id to the ChooserHost instance, built by DimensionUtils from the id,
     * a type of 1 (2 in group mode) and true; null ids or no activity does nothing.
     */
    protected void markRead(List<Long> ids) {
        if (ids == null || activity == null) {
            return;
        }
        int type = 1;
        if (listener != null && listener.isGroupMode()) {
            type = 2;
        }
        for (Long id : ids) {
            ChooserHost.getInstance(activity.getFragmentManager(),
                    activity).submit(DimensionUtils.create(id, type, true));
        }
    }

    /**
     * Adds the last field of each "chat" key; with withoutLocked, locked keys are skipped before
     * the type is checked.
     */
    protected void collectChatIds(List<Long> chatIds, boolean withoutLocked) {
        if (chatIds == null) {
            return;
        }
        for (String s : selectedKeys) {
            String type = parseType(s);
            if (withoutLocked && s.contains(",L,")) {
                continue;
            } else if ("chat".equals(type)) {
                chatIds.add(parseMsgId(s));
            }
        }
    }

    /**
     * For each MMS id, builds its content URI, purges it from PduCache, releases the slideshow of
     * the loader's cached entry and then removes the PDU; the entry is fetched before removePdu so
     * it can still be released.
     */
    protected void clearPduCache(List<Long> mmsIds) {
        if (mmsIds == null) {
            return;
        }
        for (Long id : mmsIds) {
            Uri mmsUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);
            PduCache.getInstance().purge(mmsUri);
            SlideshowModel.release(MmsApp.getApplication().getPduLoaderManager().getCachedEntry(mmsUri));
            MmsApp.getApplication().getPduLoaderManager().removePdu(mmsUri);
        }
    }

    /**
     * Only logs when the selection is empty and does nothing without a listener; otherwise the
     * progress runner receives performOperation, exitEditMode and the subclass title.
     */
    public void start() {
        if (selectedKeys.isEmpty()) {
            CspLog.d("BaseOperation", "Nothing todo for multi-operation");
            return;
        }
        if (listener != null) {
            listener.getProgressRunner().runWithProgress(
                this::performOperation,
                this::exitEditMode,
                getTitleResId());
        }
    }

    /**
     * Does the actual change on the selection; it is only invoked through the progress runner in
     * start.
     */
    protected abstract void performOperation();
    protected abstract int getTitleResId();
}
