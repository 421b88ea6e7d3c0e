/*
 * Adapts a search-result cursor to a RecyclerView list with two row kinds: hint rows (column 7
 * equal to 0 or 2), which show a found-count heading, and message rows, which show avatar, title,
 * snippet or chatbot card, and time. bindView wires click and long-click handlers and hands the
 * row to its SearchMessageListItem, while bindHintView and bindMessageView fill the hint and
 * message layouts. Clicks either flip a row's selection in the host's SearchResultView edit mode
 * or open the chat or message through the host's navigator. A compiled-pattern cache and the
 * regex-formatted query are reset on each changeCursor, and the card caches are emptied by
 * releaseResources.
 */
package app.conversation2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.CursorColumns;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.SearchMessageListItem;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.SearchResultView;
import com.hihonor.mms.ui.SelectConversationFragment;
import com.hihonor.mms.ui.TextViewSnippet;
import com.hihonor.mms.ui.adapter.CursorRecyclerAdapter;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MmsDateUtils;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.rcs.chatbot.entitiy.RcsMultiCard;
import com.hihonor.rcs.chatbot.entitiy.RcsSingleCard;
import com.hihonor.rcs.chatbot.message.BotMessage;
import com.hihonor.rcs.chatbot.ui.RcsMultiCardView;
import com.hihonor.rcs.chatbot.ui.RcsSingleCardView;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.hwcontroller.DortaViaUtilControl;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import fileloader.ChooserHost;

public class SearchCursorAdapter extends CursorRecyclerAdapter {
    private static final String TAG = "SearchCursorAdapter";
    // For caching a compiled version of the user's search text.  We don't need to recompile the
    // pattern in every bind if the search text hasn't changed.
    private HashMap<String, Pattern> patternCache = new HashMap<String, Pattern>();
    /**
     * The host's query after HwMessageUtils.formatRegexString, set in changeCursor. Until then it
     * is null, and compilePattern then returns empty, so no highlight pattern is applied.
     */
    private String searchQuery;
    /**
     * Fragment that owns this list. It supplies the search query, the SearchResultView, the
     * navigator, the loader and the search bar.
     */
    private MessageListFragment host;

    /**
     * These three maps are handed to every chatbot card view in bindBody, so card state is shared
     * across rows and survives view recycling. releaseResources clears them.
     */
    private Map<String, Boolean> checkedStateCache = new HashMap<>();
    private Map<String, Integer> heightCache = new HashMap<>();
    private Map<String, int[]> scrollPositionCache = new HashMap<>();
    /**
     * Filled only by recountMessages; it stays 0 until that runs.
     */
    private int searchResultCount = 0;

    public SearchCursorAdapter(Context context, Cursor cursor,
                               @NonNull MessageListFragment fragment) {
        super(context, cursor);
        this.host = fragment;
    }

    /**
     * Picks a cached conversation for types 302, 200 and 103, and a loaded one for any other
     * positive thread id. The cache lookup gets the three type flags and may yield empty. A thread
     * id of 0 or below always gives empty, and bindAvatar and bindTitle then take their
     * no-conversation paths.
     */
    private Optional<Conversation> findConversation(Context context,
        SearchItemViewHolder holder, long threadId) {
        boolean isFavoritesSearch = holder.messageType == 302;
        boolean isRcsGroup = holder.messageType == 200;
        boolean isAloneChat = holder.messageType == 103;
        if (threadId > 0 && (isFavoritesSearch || isRcsGroup || isAloneChat)) {
            return Optional.ofNullable(
                Conversation.Cache.lookup(threadId, isFavoritesSearch, isRcsGroup, isAloneChat));
        }

        if (threadId > 0) {
            return Optional.of(Conversation.get(context, threadId, false));
        }

        return Optional.empty();
    }

    /**
     * Builds the text shown under the title. The body column is read first. For type 200 its
     * "edittext" JSON field is taken. For types 2, 9 and 102 it is re-decoded, and column 6 or a
     * "no subject" string is used as fallback. For types 100 and 101 the chatbot display text is
     * used when non-empty.
     */
    private String resolveBody(Context context, Cursor cursor, SearchItemViewHolder holder) {
        String resultBody = CursorColumns.getBody(cursor).orElse(null);
        boolean isFavoritesSearch = holder.messageType == 200;
        boolean needsDecoding = holder.messageType == 2
            || holder.messageType == 9
            || holder.messageType == 102;
        boolean isChatbotMessage = holder.messageType == 101 || holder.messageType == 100;

        resultBody = extractEditTextBody(isFavoritesSearch, resultBody);
        if (needsDecoding) {
            byte[] resBodyByte;
            // Treats each char as one byte and reads the bytes as UTF-8. For example, the two
            // chars U+00C3 U+00A9 become bytes 0xC3 0xA9, which decode to "é".
            if (!TextUtils.isEmpty(resultBody)) {
                try {
                    resBodyByte = resultBody.getBytes(StandardCharsets.ISO_8859_1);
                    resultBody = new String(resBodyByte, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    CspLog.d(TAG, "UnsupportedEncodingException for new body string ");
                }
            }
            // A body that no longer contains the raw query, for example after a decode that
            // changed the matched text, is swapped for column 6, so the shown snippet can still
            // carry the match.
            if (resultBody == null || !resultBody.contains(host.getSearchQuery())) {
                resultBody = cursor.getString(6);
            }
            if (TextUtils.isEmpty(resultBody)) {
                resultBody = context.getString(R.string.no_subject_view);
            }
        } else {
            if (isChatbotMessage) {
                // The display text replaces the body only when non-empty; otherwise the raw body
                // stays.
                String displayText = ChatbotUtils.getDisplayText(resultBody);
                if (!TextUtils.isEmpty(displayText)) {
                    resultBody = displayText;
                }
            }
        }
        return resultBody;
    }

    /**
     * Toggles the selection of an item, entering edit mode first if needed.
     */
    private void toggleItemSelection(long id, int position) {
        // Enters edit mode with argument 9 only when it is not already active. Long-clicking a row
        // outside edit mode therefore starts selection and selects that row in one step.
        SearchResultView view = host.getSearchResultView();
        if (!view.isInEditMode()) {
            view.enterEditMode(9);
        }

        boolean isUnChecked = view.isIdSelected(id);

        // Whether the id was selected must be read before the row's check is changed. The row and
        // the id then receive the flipped value, so a selected id becomes deselected and an
        // unselected one becomes selected.
        view.setItemChecked(view.getHeaderViewsCount() + position, !isUnChecked);

        view.onItemSelectionChanged(
            id, !isUnChecked, position);

        // Rebinds every row so each one picks up the new checked state and edit-mode look in
        // bindView and bindBody.
        notifyDataSetChanged();
        host.getSearchBar().setFocused(false);
    }

    /**
     * Runs on a plain tap outside edit mode and sends the row to one of three places. In search
     * mode 4 it hands the row's conversation on as a forward target. Type 10 opens a group chat.
     * Other rows open as RCS or ordinary messages. The page type is reported to statistics first
     * in every case.
     */
    private void handleItemClick(RecyclerView.ViewHolder _view,
        SearchItemViewHolder holder) {
        StatisticalHelper.reportPagerTypeInt(host.getContext(),
            2180, host.getPagerType());
        if (host.getSearchMode() == 4) {
            // holder.conversation was stored by bindMessageView. A row with no conversation is
            // ignored here, but the method still returns, so nothing opens.
            Conversation c = holder.conversation;
            if (c != null) {
                host.onForwardTargetSelected(SelectConversationFragment.createForwardIntent(c));
            }
            return;
        }

        if (holder.messageType == 10) {
            Conversation c = holder.conversation;
            boolean isSatelliteMsg = c != null && c.isSatelliteMessage();
            // With split on, the group chat opens as a compose intent marked as coming from
            // search, with table 10 and the thread id. A satellite conversation also gets running
            // mode 5. Otherwise the navigator opens it, embedded or not, depending on the host
            // mode.
            if (HwMessageUtils.isSplitOn()) {
                Intent intent = ComposeMessageActivity.createIntent(host.getActivity(),
                    holder.threadId);
                intent.putExtra("fromSearch", true);
                intent.putExtra("table_to_use", 10);
                intent.putExtra("compose_selection_thread_id", holder.threadId);
                if (isSatelliteMsg) {
                    intent.putExtra("running_mode", 5);
                }
                host.openCompose(intent);
            } else {
                if (host.isEmbeddedMode()) {
                    host.getNavigator().openGroupChatEmbedded(mContext, holder.threadId);
                } else {
                    host.getNavigator().openGroupChat(holder.threadId, isSatelliteMsg);
                }
            }
        } else {
            // The search bar loses focus only outside split mode; in split mode the bar keeps
            // focus while the message opens beside it.
            if (!LayoutUtils.isSplitMode(mContext)) {
                host.getSearchBar().setFocused(false);
            }
            // Protocol types 101 and 102 go to the RCS message screen; everything else goes to
            // openMessage with a public-port flag.
            if (holder.protocolType == 101 || holder.protocolType == 102) {
                host.getNavigator().openRcsMessage(
                    holder.messageType, holder.subscriptionId, (int) holder.threadId, holder.date);
            } else {
                boolean isPubPort = false;
                // bindView passes the same holder object as both arguments, so this cast always
                // finds a SearchItemViewHolder. The public-port check only runs when the row has
                // an address.
                String address = ((SearchItemViewHolder) _view).address;
                if (!TextUtils.isEmpty(address)) {
                    isPubPort = DortaViaUtilControl.isPubPortByLocal(address);
                }
                host.getNavigator().openMessage(
                    holder.messageType, holder.subscriptionId, (int) holder.threadId,
                    holder.date, isPubPort, host.isEmbeddedMode());
            }
        }
    }

    /**
     * The click lambda in bindBody passes the header-adjusted index as cursorPosition and the raw
     * cursor position as position. The checked flip uses the list index, while the click listener
     * gets the raw position.
     */
    private void onSnippetClicked(SearchResultView view,
        int cursorPosition, int position, long id, SearchItemViewHolder holder, View v) {
        if (view.isInEditMode()) {
            view.setItemChecked(cursorPosition, !view.isItemChecked(cursorPosition));
            view.getListView().getClickListener().onItemClick(v, position, id);
        } else {
            host.getNavigator().openCardMessage(
                holder.messageType, holder.subscriptionId, (int) holder.threadId, holder.date);
        }
    }

    /**
     * Long-press entry from a carousel card. It shares toggleItemSelection with plain rows, so a
     * card long-press enters edit mode just as a row long-press does.
     */
    private void toggleSelectionFromSnippet(long id, int position) {
        toggleItemSelection(id, position);
    }


    /**
     * Same behaviour as onSnippetClicked, used for single cards. In edit mode the card's tap flips
     * the row's checked state; otherwise the card message opens.
     */
    private void onCardClicked(SearchResultView view,
        int cursorPosition, int position, long id, SearchItemViewHolder holder, View v) {
        if (view.isInEditMode()) {
            view.setItemChecked(cursorPosition, !view.isItemChecked(cursorPosition));
            view.getListView().getClickListener().onItemClick(v, position, id);
        } else {
            host.getNavigator().openCardMessage(
                holder.messageType, holder.subscriptionId, (int) holder.threadId, holder.date);
        }
    }

    private void toggleSelectionFromCard(long id, int position) {
        toggleItemSelection(id, position);
    }

    /**
     * Always returns true, so the long press is consumed and no click follows it. In edit mode the
     * press changes nothing; outside it the row becomes selected and edit mode starts.
     */
    private boolean onItemLongClicked(SearchResultView view, int position, View v) {
        if (view.isInEditMode()) {
            return true;
        }
        long id = getItemId(position);
        toggleItemSelection(id, position);
        return true;
    }

    private void onItemClicked(SearchResultView view,
        int position, RecyclerView.ViewHolder holder,
        SearchItemViewHolder viewHolder, View v) {
        if (view.isInEditMode()) {
            long id = getItemId(position);
            // The list view counts header rows, so its index is the header count plus the adapter
            // position.
            int cursorPosition = view.getHeaderViewsCount() + position;
            view.setItemChecked(cursorPosition, !view.isItemChecked(cursorPosition));
            // The checked state is flipped before the list's click listener runs, so that listener
            // sees the new state.
            view.getListView().getClickListener().onItemClick(v, position, id);
        } else {
            handleItemClick(holder, viewHolder);
        }
    }

    /**
     * Bind time/date text.
     */
    private void bindTime(Context context,
        SearchItemViewHolder holder,
        String body,
        SearchMessageListItem item
    ) {
        if (!TextUtils.isEmpty(body)) {
            // Spaces and hyphens are removed from the body for accessibility, so a screen reader
            // does not read them out as separators.
            String betterBody = body.replace(" ", "").replace("-", "");
            holder.subtitleView.setContentDescription(betterBody);
        }

        // A date of 0 leaves the date view untouched.
        if (holder.date != 0) {
            // A date stored in seconds is converted to milliseconds
            final boolean cvtToUtc = (System.currentTimeMillis() / holder.date) >= 1000L;
            final long dateToFormat = cvtToUtc ? holder.date * 1000L : holder.date;
            final CharSequence dateTextSnippet = item.buildTime(dateToFormat);
            holder.dateView.setText(dateTextSnippet);
            // Only a String snippet that contains "/" gets a spoken date description. Any other
            // snippet keeps whatever description the view already has.
            if (dateTextSnippet instanceof String && ((String) dateTextSnippet).contains("/")) {
                holder.dateView.setContentDescription(
                    MmsDateUtils.Formatter.getDateDescription(context,
                        cvtToUtc ? holder.date * 1000L : holder.date));
            }
        }
    }

    /**
     * Hides the divider on the last row and on any row followed by a hint row (view type 0), so no
     * line is drawn above a section heading.
     */
    private void updateDividerVisibility(Cursor cursor, SearchItemViewHolder holder) {
        int position = cursor.getPosition();
        if (position == cursor.getCount() - 1
            || position < cursor.getCount() - 1
            && getItemViewType(position + 1) == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // Puts the cursor back on this row, so bindTitle and resolveBody read this row's columns
        // even if looking up the next row's type moved the cursor.
        cursor.moveToPosition(position);
    }

    private void bindAvatar(SearchMessageListItem item,
        SearchItemViewHolder holder, long threadId, Conversation conversation) {
        // The icon style is reset first because the holder may be recycled. A negative thread id
        // gets only this reset.
        item.updateIconStyle(false);
        if (threadId == 0L) {
            // favorites icon when there is no thread
            item.updateFavoritesInSearchAvatarIcon();
        } else if (threadId > 0) {
            // The flag is true only for message type 200.
            boolean isAloneChat = holder.messageType == 200;
            item.updateAvatarIcon(conversation == null
                ? null : conversation.getRecipients(), isAloneChat);
        }
    }

    private void bindSnippet(SearchItemViewHolder holder,
        boolean isRcsGroup, String body, int cursorPosition) {
        // True here means highlighting is off: the body is shown with no query or pattern, and
        // bindBody, with its card handling, is skipped.
        if (isRcsGroup) {
            holder.subtitleView.setHighlightText(body, null, null);
        } else {
            bindBody(holder, body, cursorPosition);
        }
    }

    /**
     * Bind title.
     */
    private boolean bindTitle(Context context, Cursor cursor,
        SearchItemViewHolder holder, long threadId, Conversation conversation) {
        // Favorites search
        boolean isFavoritesSearch = holder.messageType == 9
            || holder.messageType == 8;
        boolean isRcsGroup = holder.messageType == 10;
        String titleBody;
        String desciptionBody = null;
        if (isRcsGroup) {
            titleBody = cursor.getString(2);
            desciptionBody = HwMessageUtils.formatRegexString(
                cursor.getString(6));
        } else if (isFavoritesSearch) {
            titleBody = context.getString(R.string.hint_favorites_message);
        } else {
            boolean isTranslateSupport = conversation != null &&
                conversation.getHwCust() != null &&
                conversation.getHwCust().isTranslateSupported();
            // The extension handles the title only when it supports the type and the conversation
            // does not report translate support. A translating conversation keeps the
            // recipient-name title below and may still take the extension's description.
            if (host.getSearchExtension() != null &&
                host.getSearchExtension().supportsType(holder.messageType) && !isTranslateSupport) {
                titleBody = host.getSearchExtension()
                    .getTitle(context, holder.messageType, threadId, cursor)
                    .orElse(null);
                desciptionBody = host.getSearchExtension()
                    .getDescription(holder.messageType, cursor).orElse(null);
                isRcsGroup = host.getSearchExtension().isHighlightDisabled(holder.messageType, false);
            } else {
                if (conversation != null) {
                    titleBody = conversation.getRecipients().formatNames(", ", true);
                    if (isTranslateSupport && host.getSearchExtension() != null) {
                        desciptionBody = host.getSearchExtension()
                            .getDescription(holder.messageType, cursor).orElse(null);
                    }
                } else {
                    titleBody = cursor.getString(2);
                    // Without a conversation, a row with a subscription id other than -1 shows the
                    // contact name looked up from column 2, or an empty title when the lookup
                    // yields nothing.
                    if (holder.subscriptionId != -1) {
                        Contact contact = titleBody != null ? Contact.get(titleBody, false) : null;
                        titleBody = contact != null ? contact.getName() : "";
                    }
                }
            }
        }

        // When the recipients have formatted numbers, the title highlight also matches against
        // those numbers. The description, if any, is compiled into the highlight pattern.
        String patternStr = conversation != null
            ? conversation.getRecipients().formatNumbers() : null;
        if (patternStr == null || patternStr.isEmpty()) {
            holder.titleView.setHighlightText(titleBody, desciptionBody,
                desciptionBody != null ? compilePattern(desciptionBody).orElse(null) :null);
        } else {
            holder.titleView.setHighlightTextWithNumber(titleBody, patternStr,
                desciptionBody, desciptionBody != null
                    ? compilePattern(desciptionBody).orElse(null) :null);
        }
        if (!TextUtils.isEmpty(titleBody)) {
            // Spaces are removed so the spoken title is not broken into pieces.
            String titleString = titleBody.replace(" ", "");
            holder.titleView.setContentDescription(titleString);
        }
        return isRcsGroup;
    }

    /**
     * Chooses between plain text and chatbot card views by looking at the body. A body containing
     * "generalPurposeCard" that parses into a BotMessage becomes a carousel or single card. All
     * other bodies, including ones that fail to parse, show as highlighted text. Each branch sets
     * all three views' visibility, because a recycled holder may still show the previous row's
     * view.
     */
    private void bindBody(SearchItemViewHolder holder,
        String body, int cursorPosition) {
        if (!TextUtils.isEmpty(body) && body.contains("generalPurposeCard")) {
            // Parse BotMessage object
            BotMessage botMessage = ChatbotUtils.parseBotMessage(body);
            if (botMessage == null) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.multiCardView.setVisibility(View.GONE);
                holder.singleCardView.setVisibility(View.GONE);
                holder.subtitleView.setHighlightText(body,
                    host.getSearchQuery(),
                    compilePattern(searchQuery).orElse(null));
                return;
            }
            holder.subtitleView.setVisibility(View.GONE);
            Activity activity = null;
            if (host.getContext() instanceof Activity) {
                activity = (Activity) host.getContext();
            }
            // The chooser host is built only when the host's context is an Activity; otherwise the
            // card gets null.
            ChooserHost chooserHost = activity != null
                ? ChooserHost.getInstance(activity.getFragmentManager(), host.getContext()) : null;
            SearchResultView view = host.getSearchResultView();
            long id = getItemId(cursorPosition);
            // The id and both positions are captured here for the card lambdas, so a card click
            // acts on this row even after the cursor moves.
            int position = cursorPosition + view.getHeaderViewsCount();
            // "generalPurposeCard" is a prefix of "generalPurposeCardCarousel", so carousel bodies
            // also pass the outer check and are split off here.
            if (body.contains("generalPurposeCardCarousel")) {
                holder.multiCardView.setVisibility(View.VISIBLE);
                holder.singleCardView.setVisibility(View.GONE);
                botMessage = ChatbotUtils.parseBotMessage(body);
                RcsMultiCard rcsMultiCard = new RcsMultiCard(holder.subscriptionId,
                        holder.threadId, chooserHost, botMessage);
                holder.multiCardView.setScrollPostion(scrollPositionCache);
                holder.multiCardView.setOnClickListener(v -> onSnippetClicked(view,
                    position, cursorPosition, id, holder, v));
                holder.multiCardView.setLongClickRunnable(() -> toggleSelectionFromSnippet(
                    id, cursorPosition));
                holder.multiCardView.bindMultiCardMessage(null, host.getSearchQuery(),
                        rcsMultiCard, checkedStateCache, heightCache);
            } else {
                holder.singleCardView.setVisibility(View.VISIBLE);
                holder.multiCardView.setVisibility(View.GONE);
                botMessage = ChatbotUtils.parseBotMessage(body);
                RcsSingleCard rcsSingleCard = new RcsSingleCard(holder.subscriptionId,
                        holder.threadId, chooserHost, botMessage);
                ViewGroup.LayoutParams layoutParams = holder.singleCardView.getLayoutParams();
                // Vertical single cards get a fixed width from the chatbot_vert_single_max_width
                // dimension; horizontal cards wrap their content. The params are set back so the
                // new width takes effect.
                if (!rcsSingleCard.isHorizntalOrientation()) {
                    layoutParams.width = (int) host.getContext().getResources()
                        .getDimension(R.dimen.chatbot_vert_single_max_width);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.singleCardView.setLayoutParams(layoutParams);
                holder.singleCardView.setOnClickListener(v -> onCardClicked(view,
                    position, cursorPosition, id, holder, v));
                holder.singleCardView.setLongClickRunnable(() -> toggleSelectionFromCard(
                    id, cursorPosition));
                holder.singleCardView.setHeightCache(heightCache);
                // The card gets the edit-mode state so it can draw itself for selection. It is
                // then resized from the shared height cache.
                holder.singleCardView.bindCardMessage(null, host.getSearchQuery(),
                        rcsSingleCard, checkedStateCache,
                        host.getSearchResultView() != null
                            && host.getSearchResultView().isInEditMode());
                holder.singleCardView.reSizeCardView(heightCache);
            }
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.multiCardView.setVisibility(View.GONE);
            holder.singleCardView.setVisibility(View.GONE);
            holder.subtitleView.setHighlightText(body,
                host.getSearchQuery(),
                compilePattern(searchQuery).orElse(null));
        }
    }

    /**
     * Copies the row's ids, type, date, protocol and address into the holder. Every later bind
     * step and the click handlers read these fields, so this must run first in bindMessageView.
     */
    private void bindCursorFields(Cursor cursor, SearchItemViewHolder holder) {
        holder.subscriptionId = CursorColumns.getSubscriptionId(cursor);
        holder.threadId = CursorColumns.getThreadId(cursor);
        holder.messageType = CursorColumns.getMessageType(cursor);
        int addressColumn = CursorColumns.getAddressColumnIndex();
        // The address is read only when CursorColumns reports a column index other than -1.
        if (addressColumn != -1) {
            holder.address = cursor.getString(addressColumn);
        }
        holder.date = CursorColumns.getDate(cursor);
        holder.protocolType = CursorColumns.getProtocolType(cursor);
    }

    /**
     * Maps column 7 to a layout: 0 or 2 gives view type 0, the hint layout, and any other value or
     * a null cursor gives 1, the message layout.
     */
    private int viewTypeOf(Cursor cursor) {
        if (cursor == null) {
            return 1;
        }
        int row_type = cursor.getInt(7);
        if(row_type == 0 || row_type == 2) {
            return 0;
        }
        return 1;
    }

    // create a pattern from the search text that can be used for highlighting matching pieces of text
    private Optional<Pattern> compilePattern(String searchQuery) {
        if (TextUtils.isEmpty(searchQuery)) {
            return Optional.empty();
        }

        Pattern pattern = patternCache.get(searchQuery);
        if (pattern == null) {
            try {
                pattern = Pattern.compile(searchQuery, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException ex) {
                CspLog.d(TAG, "Can't get pattern for search text.");
            }
            patternCache.put(searchQuery, pattern);
        }

        return Optional.ofNullable(pattern);
    }

    /**
     * Only when the flag is set, the body is parsed as JSON and replaced by its "edittext" value
     * if present. A body that is not a JSON object is kept unchanged.
     */
    private String extractEditTextBody(boolean isFavoritesSearch, String resultBody) {
        if (isFavoritesSearch) {
            try {
                JSONObject jsonBody = new JSONObject(resultBody);
                if (jsonBody.has("edittext")) {
                    resultBody = jsonBody.getString("edittext");
                }
            } catch (JSONException e) {
                CspLog.d(TAG, "resultBody occur JSONException");
            }
        }
        return resultBody;
    }

    /**
     * Gets the number of result rows counted by {@link #recountMessages()}.
     */
    public int getMessageCount() {
        return searchResultCount;
    }

    /** Closes the cursor of the results and drops what was kept for their views. */
    public void releaseResources() {
        // Passing null goes through the override below, so the pattern cache is emptied and the
        // query is re-read as well.
        changeCursor(null);
        checkedStateCache.clear();
        heightCache.clear();
        scrollPositionCache.clear();
    }

    /**
     * Starts from zero every time, so a null cursor leaves the count at 0.
     */
    public void recountMessages() {
        searchResultCount = 0;
        Cursor cursor = getCursor();
        if (cursor == null) {
            return;
        }
        // wrappedCursor is the cursor itself, so cursor.getInt(7) reads row i. The
        // test is the same as in viewTypeOf, so the count equals the number of hint-layout rows.
        // The cursor is left on the last row.
        Cursor wrappedCursor = cursor;
        for (int i = 0; i < wrappedCursor.getCount(); i++) {
            wrappedCursor.moveToPosition(i);
            int isConversationMode = cursor.getInt(7);
            if (isConversationMode == 2 || isConversationMode == 0) {
                ++searchResultCount;
            }
        }
    }

    /**
     * True for rows whose column 7 is neither 0 nor 2, the same rows viewTypeOf maps to the
     * message layout. It leaves the cursor on the given position.
     */
    public boolean isRcsMessageAt(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return false;
        }
        Cursor wrappedCursor = cursor;
        wrappedCursor.moveToPosition(position);
        int recipientsMatch = cursor.getInt(7);
        return recipientsMatch != 2 && recipientsMatch != 0;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The pattern cache is keyed by text and the query can change with a new cursor, so it is
        // cleared and the formatted query is re-read after every cursor swap, including a swap to
        // null.
        super.changeCursor(cursor);
        // clear cache
        patternCache.clear();

        // don't re-create a pattern for every bind call - cache it here
        searchQuery = HwMessageUtils.formatRegexString(host.getSearchQuery());
    }

    /**
     * Types 10, 301 and 302 get the negated base id and other types get the base id, so both
     * groups can share the id space without colliding. For example, a base id of 42 on a type 10
     * row becomes -42. A cursor error while reading the row yields 0.
     */
    @Override
    public long getItemId(int position) {
        long rc;
        try {
            Cursor cursor = getCursorAt(position);
            int messageType = CursorColumns.getMessageType(cursor);
            if (messageType == 10
                    || messageType == 301
                    || messageType == 302) {
                rc = super.getItemId(position);
            } else {
                return super.getItemId(position);
            }
        } catch (IllegalStateException e) {
            CspLog.d(TAG, "ConversationRecycleAdapter :: getItemId :: IllegalStateException");
            return 0;
        } catch (SQLiteException e) {
            CspLog.d(TAG, "ConversationRecycleAdapter :: getItemId :: SQLiteException");
            return 0;
        }
        return -rc;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything other than a Cursor, for example a missing item, falls back to the message
        // layout type 1.
        Object item = getItem(position);
        if (!(item instanceof Cursor)) {
            return 1;
        }
        return  viewTypeOf((Cursor)item);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Binds every row kind. Hint rows are made non-clickable. Message rows get click and
        // long-click handlers that capture the cursor position at bind time. Rows whose view is a
        // SearchMessageListItem are then passed to its bindItem with this adapter, column 7 as
        // mode, and the edit-mode and checked state.
        SearchResultView view = host.getSearchResultView();
        if (holder instanceof SearchHintViewHolder) {
            SearchHintViewHolder hintHolder = (SearchHintViewHolder) holder;
            hintHolder.itemView.setClickable(false);
            hintHolder.itemView.setFocusableInTouchMode(false);
        } else if (holder instanceof SearchItemViewHolder) {
            // avoid closures problems
            final int position = cursor.getPosition();
            final SearchItemViewHolder viewHolder = (SearchItemViewHolder) holder;
            viewHolder.itemView.setOnLongClickListener(v ->
                onItemLongClicked(view, position, v));

            viewHolder.itemView.setOnClickListener(v -> onItemClicked(view,
                position, holder, viewHolder, v));
        } else {
            CspLog.d(TAG,"unknow holder");
        }

        View itemView = holder.itemView;
        if (itemView instanceof SearchMessageListItem && cursor != null) {
            SearchMessageListItem headerView = (SearchMessageListItem) itemView;
            int mode = cursor.getInt(7);
            int position = cursor.getPosition();
            boolean isInEditMode = view.isInEditMode();
            // The checked state is read at header count plus position, the same index
            // toggleItemSelection and onItemClicked write.
            boolean isItemChecked = view.isItemChecked(view.getHeaderViewsCount() + position);
            headerView.bindItem(
                this, mContext, cursor, mode, holder, isInEditMode, isItemChecked);
        } else {
            CspLog.printf(
                    TAG,
                    "Unexpected bound view: %{public}s, cursor: %{public}s.",
                    itemView,
                    cursor);
        }
    }

    @Override
    protected void onContentChanged() {
        CspLog.info(TAG, "Search Content changed, rebuild data");
        // The data is reloaded for loader ids 1000 and 1001 only when a loader exists and the page
        // type is 1; otherwise a content change does nothing here.
        if (host.getSearchLoader() != null && host.getPagerType() == 1) {
            host.getSearchLoader().reload(1000, host.getSearchMode());
            host.getSearchLoader().reload(1001, host.getSearchMode());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View v;
        // Type 0 from viewTypeOf inflates the hint layout; every other type inflates the message
        // row.
        if (viewType == 0) {
            v = inflater.inflate(R.layout.search_result_hint, parent, false);
            return new SearchHintViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.search_item, parent, false);
            return new SearchItemViewHolder(v);
        }
    }

    /**
     * Writes the found-count heading for a hint row. It returns early when the view, cursor or
     * holder type is wrong, or when the title or divider view was not found.
     */
    public void bindHintView(SearchMessageListItem headerView, Cursor cursor,
        int mResultDataType, RecyclerView.ViewHolder holder) {
        if (headerView == null) {
            return;
        }

        if (cursor == null) {
            return;
        }

        if (!(holder instanceof SearchHintViewHolder)) {
            return;
        }

        SearchHintViewHolder hintViewHolder = (SearchHintViewHolder) holder;
        HwTextView titleTextView = hintViewHolder.titleTextView;
        View titleDividerView = hintViewHolder.titleDivider;
        if (titleTextView == null || titleDividerView == null) {
            CspLog.d(TAG, "bindHintView with empty holder content");
            return;
        }

        SafeInsetsUtils.applyDefaultPadding(hintViewHolder.titleLayout, true, true);

        // Locale.ROOT with grouping off prints the count as plain digits, for example 1234 rather
        // than 1,234.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.ROOT);
        numberFormat.setGroupingUsed(false);

        // Column 1 holds the count. A result data type of 2 uses the messages plural, and any
        // other value uses the threads plural.
        int itemCount = cursor.getInt(1);
        int pluralId = mResultDataType == 2
            ? R.plurals.mms_search_results_messages_add_found_new
            : R.plurals.mms_search_results_threads_add_found;
        String foundResult = MmsApp.getApplication().getApplicationContext()
            .getResources().getQuantityString(
            pluralId,
            itemCount,
            numberFormat.format(itemCount));

        titleTextView.setText(foundResult);
        // On the first row the divider is hidden unless a visible select-search header sits above
        // it. INVISIBLE keeps its space so the layout does not shift.
        if (cursor.getPosition() == 0 && (host.getSelectSearchHeader() == null
                || host.getSelectSearchHeader().getSelectSearchHeaderVisible() == View.GONE)) {
            titleDividerView.setVisibility(View.INVISIBLE);
        } else {
            titleDividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a message row after checking that all four core views exist. The order is fixed:
     * cursor fields, divider, conversation, avatar, title, body, snippet, time. bindTitle's
     * returned flag decides whether the body is highlighted, and the resolved body is also used
     * for the time row's spoken description.
     */
    public void bindMessageView(SearchMessageListItem headerView,
        Context context, Cursor cursor, RecyclerView.ViewHolder holder) {
        if (headerView == null || context == null || cursor == null) {
            return;
        }

        if (!(holder instanceof SearchItemViewHolder)) {
            return;
        }

        SearchItemViewHolder viewHolder = (SearchItemViewHolder) holder;
        if (viewHolder.titleView == null || viewHolder.subtitleView == null
            || viewHolder.dateView == null || viewHolder.dividerView == null) {
            CspLog.d(TAG, "bindMessageView with empty holder content");
            return;
        }

        SafeInsetsUtils.applyDefaultPadding(headerView, true, true);

        bindCursorFields(cursor, viewHolder);
        updateDividerVisibility(cursor, viewHolder);

        long threadId = viewHolder.threadId;
        Conversation conversation = findConversation(
            context, viewHolder, threadId).orElse(null);
        // The conversation is kept on the holder because handleItemClick later reads it for
        // forwarding and for the satellite check.
        viewHolder.conversation = conversation;
        bindAvatar(headerView, viewHolder, threadId, conversation);
        boolean isRcsGroup = bindTitle(context, cursor,
            viewHolder, threadId, conversation);
        String resultBody = resolveBody(context, cursor, viewHolder);
        bindSnippet(viewHolder, isRcsGroup, resultBody, cursor.getPosition());
        bindTime(context, viewHolder, resultBody, headerView);
    }

    /**
     * The three views are looked up once per inflated hint layout. bindHintView returns early if
     * the title or divider is missing.
     */
    private static class SearchHintViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleTextView;
        private View titleDivider;
        private View titleLayout;

        private SearchHintViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.search_title);
            titleDivider = view.findViewById(R.id.search_title_divider);
            titleLayout = view.findViewById(R.id.search_title_super_layout);
        }
    }

    /**
     * Holds the row's views plus the values bindCursorFields and bindMessageView copy from the
     * cursor. Click handlers read these values later, after the cursor may have moved.
     */
    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        public TextViewSnippet titleView;
        public TextViewSnippet subtitleView;
        public HwImageView dividerView;
        public HwTextView dateView;
        public RcsSingleCardView singleCardView;
        public RcsMultiCardView multiCardView;

        public long threadId;
        public int messageType;
        public long date;
        public int protocolType;
        public String address;
        public int subscriptionId;
        public Conversation conversation;

        private SearchItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(androidx.media.R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            dateView = view.findViewById(R.id.date_time);
            dividerView = view.findViewById(R.id.search_item_divider);
            singleCardView = view.findViewById(R.id.rcs_single_card);
            multiCardView = view.findViewById(R.id.rcs_multi_card);
        }
    }
}
