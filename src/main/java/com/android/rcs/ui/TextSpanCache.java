/*
 * Attaches link spans to message text views and caches, by message body, the two position arrays
 * those spans are built from. Each apply call first shows the text with the spans the message
 * already carries. For a cached body it rebuilds the spans from the stored arrays when needed;
 * otherwise, unless paused, it starts a SpanLoadTask on BackgroundExecutor. That task computes the
 * arrays in the background, then on the main thread sets the new spans on the view, stores them on
 * the message and caches the arrays. Null bodies, messages held by DelayMessageManager and non-RCS
 * MessageItems get no lookup.
 */
package com.android.rcs.ui;

import localsearch.BackgroundExecutor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.LruCache;

import com.android.mms.ui.MessageItem;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.CallbackNumberInfo;
import com.hihonor.mms.util.CommonGatherLinks;
import com.hihonor.mms.util.DelayMessageManager;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.util.List;
import java.util.Optional;

public class TextSpanCache {
    /**
     * LruCache counts entries here, so at most 300 bodies are kept and the least recently used is
     * dropped first.
     */
    private static final int MAX_CACHED_DATA_COUNT = 300;

    private static final String TAG = "LinkerTextTransfer";

    private static TextSpanCache instance;

    private LruCache<String, CacheEntry> cache = null;

    /**
     * Any non-zero value stops background loading; cached bodies are still served.
     */
    private int paused = 0;

    private TextSpanCache() {
        cache = new LruCache<>(MAX_CACHED_DATA_COUNT);
    }

    /**
     * Keeps the first entry for a body: a later call with the same text but another date does not
     * replace it, which is why the apply methods compare dates and rebuild spans for the message's
     * own date.
     */
    private void cacheSpans(String body, int[] starts, int[] ends, long messageDate) {
        if (body != null && !isCached(body)) {
            cache.put(body, new CacheEntry(starts, ends, messageDate));
        }
    }

    private int[] getStarts(String body) {
        return optStarts(body).orElse(null);
    }

    private Optional<int[]> optStarts(String body) {
        if (body != null && isCached(body)) {
            return Optional.ofNullable(cache.get(body).starts);
        }
        return Optional.ofNullable(null);
    }

    private int[] getEnds(String body) {
        return optEnds(body).orElse(null);
    }

    private Optional<int[]> optEnds(String body) {
        if (body != null && isCached(body)) {
            return Optional.ofNullable(cache.get(body).ends);
        }
        return Optional.ofNullable(null);
    }

    public static TextSpanCache getInstance() {
        if (instance == null) {
            instance = new TextSpanCache();
        }
        return instance;
    }

    private long getCachedDate(String body) {
        if (body != null && isCached(body)) {
            return cache.get(body).date;
        }
        return -1;
    }

    private boolean isMessageCancelled(MessageItem item) {
        DelayMessageManager delayManager = DelayMessageManager.getInstance();
        long correlationTag = item.mMsgId;
        // Counts as cancelled while DelayMessageManager still holds the message as delayed for
        // this id, type and recipient mode.
        if (delayManager.containsDelayed(correlationTag,
                item.mType, item.mIsMultiRecipients)) {
            return true;
        }
        return false;
    }

    private boolean isItemCancelled(CancelableMessage item) {
        DelayMessageManager delayManager = DelayMessageManager.getInstance();
        long correlationTag = item.getCancelId();
        if (delayManager.hasDelayedMessage(correlationTag, item.getType())) {
            return true;
        }
        return false;
    }

    private boolean isPaused() {
        return paused != 0;
    }

    /**
     * LruCache.get also marks the entry as recently used, so every check refreshes its place in
     * the LRU order.
     */
    private boolean isCached(String body) {
        return body != null && cache.get(body) != null;
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void setPaused(int paused) {
        this.paused = paused;
    }

    public void applyToMessage(Context context,
                               SpandTextView spandTextView, CharSequence text,
                               MessageItem messageItem) {
        if (context == null || spandTextView == null || messageItem == null) {
            CspLog.warn(TAG, "context is null  or spandTextView is null or msgItem is null");
            return;
        }
        List<CallbackNumberInfo> msgtextSpan = messageItem.mMsgtextSpan;
        if (!messageItem.isRcsChat() || messageItem.mBody == null || isMessageCancelled(messageItem)) {
            spandTextView.setText(text, msgtextSpan);
            return;
        }
        String body = messageItem.mBody;
        if (isCached(body)) {
            // Spans are rebuilt from the cached arrays when the message has none, an empty list,
            // or a date differing from the cached one; otherwise its own spans are reused.
            if (messageItem.mMsgtextSpan == null
                    || messageItem.mDate != getCachedDate(body)
                    || messageItem.mMsgtextSpan.size() == 0) {
                int[] starts = getStarts(body);
                int[] ends = getEnds(body);
                // Chatbot senders get spans from getChatbotTextSpans, others from getTextSpans,
                // fed the same cached arrays.
                if (ChatbotUtils.isChatbotServiceId(messageItem.mAddress)) {
                    msgtextSpan = CommonGatherLinks.getChatbotTextSpans(starts, ends,
                            null, body, messageItem.mDate);
                } else {
                    msgtextSpan = CommonGatherLinks.getTextSpans(starts, ends,
                            null, body, messageItem.mDate);
                }
                messageItem.mMsgtextSpan = msgtextSpan;
            }
            spandTextView.setText(text, msgtextSpan);
        } else if (isPaused()) {
            spandTextView.setText(text, msgtextSpan);
        } else {
            // The text shows at once with whatever spans the message holds, and the task replaces
            // them when it finishes.
            spandTextView.setText(text, msgtextSpan);
            new SpanLoadTask().withView(spandTextView).withMessage(messageItem).withText(text)
                    .executeOnExecutor(BackgroundExecutor.getExecutor());
        }
    }

    public void applyToItem(Context context, SpandTextView spandTextView, CharSequence text,
                            CancelableMessage item) {
        if (context == null || spandTextView == null || item == null) {
            CspLog.warn(TAG, "context is null  or spandTextView is null or RcsGroupChatMessageItem is null");
            return;
        }
        List<CallbackNumberInfo> msgtextSpan = item.getTextSpans();
        if (item.getBody() == null || isItemCancelled(item)) {
            spandTextView.setText(text, msgtextSpan);
            return;
        }
        String body = item.getBody();
        if (isCached(body)) {
            // Unlike applyToMessage, an empty span list counts as present here, so only null spans
            // or a date change trigger a rebuild, and chatbot spans are never chosen.
            if (item.getTextSpans() == null || item.getMessageDate() != getCachedDate(body)) {
                int[] starts = getStarts(body);
                int[] ends = getEnds(body);
                msgtextSpan = CommonGatherLinks.getTextSpans(starts, ends, null, body,
                        item.getMessageDate());
                item.setTextSpans(msgtextSpan);
            }
            spandTextView.setText(text, msgtextSpan);
        } else if (isPaused()) {
            spandTextView.setText(text, msgtextSpan);
        } else {
            spandTextView.setText(text, msgtextSpan);
            new SpanLoadTask().withView(spandTextView).withItem(item).withText(text)
                    .executeOnExecutor(BackgroundExecutor.getExecutor());
        }
    }

    private static class CacheEntry {
        int[] starts;

        int[] ends;

        long date;

        CacheEntry(int[] starts, int[] ends, long date) {
            this.starts = starts;
            this.ends = ends;
            this.date = date;
        }
    }

    /**
     * One-shot loader: the with-methods must set the view, the text and one of message or item
     * before executeOnExecutor, since doInBackground reads body and onPostExecute uses all of
     * them.
     */
    private class SpanLoadTask extends AsyncTask<Void, Void, Void> {
        private CharSequence text = null;

        private MessageItem message = null;

        private CancelableMessage item = null;

        private SpandTextView view = null;

        private int[] starts = null;

        private int[] ends = null;

        private String body = null;

        private long date = 0;

        private void applySpans(List<CallbackNumberInfo> result) {
            if (item != null) {
                item.setTextSpans(result);
            } else if (message != null) {
                message.mMsgtextSpan = result;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String theBody = body;
            // Runs off the main thread; starts comes from getAddrFromTMRManager and ends from
            // getTimePosition, the same pair the cache stores.
            starts = HwMessageUtils.getAddrFromTMRManager(theBody);
            ends = HwMessageUtils.getTimePosition(theBody);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread; chatbot spans are chosen only for message-based tasks whose
            // address is a chatbot service id.
            List<CallbackNumberInfo> link = (item == null && message != null
                    && ChatbotUtils.isChatbotServiceId(message.mAddress))
                    ? CommonGatherLinks.getChatbotTextSpans(starts, ends, null, body, date)
                    : CommonGatherLinks.getTextSpans(starts, ends, null, body, date);
            view.setText(text, link);
            applySpans(link);
            // cacheSpans skips a body already cached, such as one an earlier task loaded for
            // identical text.
            cacheSpans(body, starts, ends, date);
        }

        SpanLoadTask withText(CharSequence txt) {
            text = txt;
            return this;
        }

        SpanLoadTask withItem(CancelableMessage msgItem) {
            item = msgItem;
            body = msgItem.getBody();
            date = msgItem.getMessageDate();
            return this;
        }

        SpanLoadTask withMessage(MessageItem msgItem) {
            message = msgItem;
            body = msgItem.mBody;
            date = msgItem.mDate;
            return this;
        }

        SpanLoadTask withView(SpandTextView textView) {
            view = textView;
            return this;
        }
    }
}
