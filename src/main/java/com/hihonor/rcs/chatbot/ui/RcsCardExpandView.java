/*
 * Renders one expandable chatbot card as a vertical layout: a media area with a picture, file-type
 * overlay and download progress, title and description text that can be highlighted, and a row of
 * suggestion buttons. Callers inflate it, then call bindView and then initSuggestion; bindView
 * clears the bottom-padding flag that initTitleAndContent sets and initSuggestion reads. Pictures
 * come from bitmaps on the card item, then the shared cache, then local files through IconLoader,
 * then ChatbotFileManager downloads. The view is the listener for its own downloads and decodes,
 * and each callback first checks that its URL or key still belongs to the bound card.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import featureflag.FFS;
import fileloader.ChooserHost;
import app.file.FileUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MapImageUtils;
import com.hihonor.rcs.chatbot.entitiy.ChatbotCardItem;
import com.hihonor.rcs.chatbot.entitiy.DownLoadFile;
import com.hihonor.rcs.chatbot.manager.ChatbotFileManager;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.ui.IconLoader;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RcsCardExpandView extends LinearLayout
        implements IconLoader.IconLoadListener, DownLoadFile.DownLoadListener {
    private static final String TAG = "ChatbotExpandView";

    private static final long serialVersionUID = 1L;

    /**
     * The child view fields below are assigned once in onFinishInflate, and the bind methods use
     * them directly, so they must not be called on a view built without that inflation step.
     */
    LinearLayout mCardContentLayout;

    FrameLayout mMediaContainer;

    HwProgressBar mAudioPlayProgress;

    HwProgressBar mDownloadProgress;

    HwImageView mFileTransImageSrc;

    HwImageView mImageIcon;

    LinearLayout mVideoPlayLayout;

    LinearLayout mTextContentLayout;

    HwTextView mTvRcsCardTitle;

    HwTextView mTvRcsCardContent;

    RelativeLayout mSuggestionParent;

    LinearLayout mSuggestionContainer;

    View mBottomPaddingView;

    private View.OnClickListener mOpenSearchThreadListener;

    /**
     * Card currently bound, set by bindView and asyncLoadImageIcon; the download and icon
     * callbacks compare against it so results meant for a previously bound card are dropped.
     */
    private transient ChatbotCardItem mCardItem;

    /**
     * Bitmap cache from the latest bind; onIconLoaded stores freshly decoded bitmaps here so later
     * binds can take them from memory.
     */
    private transient ChooserHost mImageCache;

    /**
     * Cleared by bindView and set by initTitleAndContent when a title or description is shown;
     * initSuggestion uses it to show the bottom padding when a card has no suggestions.
     */
    boolean mIsNeedShowBottomPadding;

    /**
     * Minimum measured height set through setHeight; the default 0 never wins in onMeasure because
     * heights are not negative.
     */
    int mItemHeight = 0;

    /**
     * Total child height above which the card is clipped while collapsed, loaded from resources in
     * init.
     */
    int mLimitHeight;

    /**
     * Amount taken off mLimitHeight when clipping a collapsed card.
     */
    int mDivideHeight;

    boolean mIsExpand = false;

    /**
     * When set, this pattern takes precedence over mKeyWords in highlightWord.
     */
    Pattern mPattern;

    String mKeyWords;

    /**
     * Sizes the image height from the card's declared height before setting the bitmap; passing
     * null clears the picture, which setFileTransImageSrc does first so a reused view never shows
     * the previous card's image. With no bound card only the bitmap is changed.
     */
    private void bindImageSrc(Bitmap bm) {
        if (mCardItem != null) {
            ViewGroup.LayoutParams layoutParams = mFileTransImageSrc.getLayoutParams();
            layoutParams.height =
                    ChatbotUtils.getMediaHeight(mCardItem.getHeight(), false);
            mFileTransImageSrc.setLayoutParams(layoutParams);
        }

        mFileTransImageSrc.setImageBitmap(bm);
    }

    /**
     * Has three outcomes: a failure dialog when the profile is not logged in or downloads are
     * disallowed, a hand-off to the listener in manual download mode, or a download started here
     * with this view as the listener.
     */
    private void downloadFile(ChatbotCardItem cardItem,
            MultiCardAdapter.ClickDownloadFileListener listener) {
        if (!FeatureManager.getBackgroundRcsProfile().rcsIsLogin() ||
                !FFS.canDownload()) {
            listener.showFailedDialog();
            return;
        }
        if (FFS.isManualDownload()) {
            listener.downLoadFile(cardItem);
        } else {
            // Without a URL there is nothing to fetch, so the progress bar is hidden and the
            // overlays are left unchanged.
            if (TextUtils.isEmpty(cardItem.getDownloadUrl())) {
                mDownloadProgress.setVisibility(View.GONE);
                return;
            }
            mDownloadProgress.setVisibility(View.VISIBLE);
            mImageIcon.setVisibility(View.GONE);
            mVideoPlayLayout.setVisibility(View.GONE);
            // The key is built for the full file, not the thumbnail, so onComplete and onFailure
            // can tell which kind finished through isThumbnailCacheKey.
            String cacheKey =  ChatbotUtils.getCardCacheKey(cardItem,false);
            ChatbotFileManager.getInstance().downLoadFile(cacheKey,
                    cardItem.getDownloadUrl(), cardItem.getSaveLocalPath(), this);
        }
    }

    /**
     * Click action for the media area: a full file already saved locally is opened, otherwise
     * downloadFile decides how to fetch it. With a null listener the click does nothing.
     */
    private void downloadOrOpenFile(final ChatbotCardItem cardItem,
            MultiCardAdapter.ClickDownloadFileListener listener) {
        if (listener == null) {
            CspLog.log(TAG, "downloadOrOpenFile listener is null");
            return;
        }
        if (isFileExist(cardItem, false)) {
            listener.openLoadFile(cardItem);
        } else {
            downloadFile(cardItem, listener);
        }
    }

    /**
     * Uses a bitmap the card item already holds, the thumbnail or the full icon as isThumb
     * selects, then refreshes the overlay icons to match the file state.
     */
    private void handleIcon(ChatbotCardItem cardItem, boolean isThumb) {
        CspLog.log(TAG, "handleThumbnailIcon cardItem.getThumbnailIcon="
                + isThumb + ",msgId=" + cardItem.getMsgId());
        bindImageSrc(isThumb ? cardItem.getThumbnailIcon() : cardItem.getFileIcon());
        setFileTypeIcon(cardItem);
    }

    /**
     * Copies the cached bitmap onto the card item so the next bind takes the quicker handleIcon
     * branch, then shows it. msgId is only logged, and a null cache leaves the view unchanged.
     */
    private void handleIconInCache(ChatbotCardItem cardItem, ChooserHost cache, long msgId,
            boolean isThumb) {
        CspLog.i(TAG, " handleIconInCache"
                + " isThumb=" + isThumb + ",msgId=" + msgId);
        String key = ChatbotUtils.getCardCacheKey(cardItem, isThumb);
        if (cache != null) {
            CspLog.i(TAG, " handleIconInCache getImageCache not null");
            if (isThumb) {
                cardItem.setThumbnailIcon(cache.get(key));
            } else {
                cardItem.setFileIcon(cache.get(key));
            }
            bindImageSrc(cache.get(key));
            setFileTypeIcon(cardItem);
        }
    }

    /**
     * Matches without regard to case by lowercasing both text and keywords with the default
     * locale. Each pass searches again from one past the previous match, so overlapping hits are
     * all marked: "aa" in "aaa" colours ranges 0 to 2 and 1 to 3. Every hit gets a colour span and
     * a text size resolved from a theme attribute, and the loop ends once indexOf returns -1.
     */
    private void highlightSearchWord(HwTextView hwTextView) {
        if (hwTextView == null || hwTextView.getText() == null ||
                TextUtils.isEmpty(hwTextView.getText().toString()) ||
                TextUtils.isEmpty(mKeyWords)) {
            return;
        }
        String lowerCase = hwTextView.getText().toString().toLowerCase(Locale.getDefault());
        mKeyWords = mKeyWords.toLowerCase(Locale.getDefault());
        int index = lowerCase.indexOf(mKeyWords, 0);
        int startAt = 0;
        Spannable wordToSpan = new SpannableString(hwTextView.getText());
        while (startAt < lowerCase.length() && index != -1) {
            index = lowerCase.indexOf(mKeyWords, startAt);
            if (index != -1) {
                int color = getContext().getResources().getColor(
                        R.color.text_color_search_url, getContext().getTheme());
                wordToSpan.setSpan(new ForegroundColorSpan(color),
                        index, index + mKeyWords.length(),
                        Spanned.SPAN_MARK_MARK);
                wordToSpan.setSpan(new AbsoluteSizeSpan(
                                MapImageUtils.resolveDimensionAttr(MmsApp.getThemeContext(),
                                        33620201)), index,
                        index + mKeyWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hwTextView.setText(wordToSpan, TextView.BufferType.SPANNABLE);
                startAt = index + 1;
            }
        }
    }


    /**
     * A pattern bolds its matches in the supplied original text; keywords colour and resize their
     * matches in the view's current text; with neither set the text stays plain.
     */
    private void highlightWord(HwTextView contentTv, String originalContent) {
        if (mPattern != null) {
            highlightWordByPattern(contentTv, originalContent, mPattern);
        } else if (!TextUtils.isEmpty(mKeyWords)) {
            highlightSearchWord(contentTv);
        } else {
            CspLog.i(TAG, "not highlight");
        }
    }

    /**
     * Rebuilds the text from originalContent rather than from the view, then makes every pattern
     * match bold; for example a digits pattern on "Call 123" bolds characters 5 to 8.
     */
    private void highlightWordByPattern(
            final HwTextView contentTv, final String originalContent, Pattern pattern) {
        if (contentTv != null && !TextUtils.isEmpty(originalContent) && pattern != null) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(originalContent);
            Matcher matcher = pattern.matcher(stringBuilder.toString());
            while (matcher.find()) {
                int start = matcher.start();
                int stop = matcher.end();
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, stop, 0);
            }
            contentTv.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Reads both dimensions once, truncated to whole pixels, for later use in onMeasure.
     */
    private void init() {
        mLimitHeight =
                (int) getContext().getResources().getDimension(R.dimen.chatbot_single_limit_card);
        mDivideHeight =
                (int) getContext().getResources().getDimension(R.dimen.chatbot_show_more_height);
    }

    /**
     * Title and description are each shown only when non-empty, and showing either one makes the
     * text layout visible and asks for bottom padding. Highlighting runs after setText because
     * both highlight methods read or replace the text just set.
     */
    private void initTitleAndContent(ChatbotCardItem cardItem) {
        if (TextUtils.isEmpty(cardItem.getTitle())) {
            mTvRcsCardTitle.setVisibility(View.GONE);
        } else {
            mIsNeedShowBottomPadding = true;
            mTextContentLayout.setVisibility(View.VISIBLE);
            mTvRcsCardTitle.setVisibility(View.VISIBLE);
            mTvRcsCardTitle.setText(cardItem.getTitle());
            if (LayoutUtils.isOnlineTheme(getContext())) {
                mTvRcsCardTitle.setTextColor(getContext().getResources()
                        .getColor(R.color.custom_text_oline_theme_rtl_color,
                                getContext().getTheme()));
            }
            highlightWord(mTvRcsCardTitle, cardItem.getTitle());
        }

        if (TextUtils.isEmpty(cardItem.getDescription())) {
            mTvRcsCardContent.setVisibility(View.GONE);
        } else {
            mIsNeedShowBottomPadding = true;
            mTextContentLayout.setVisibility(View.VISIBLE);
            mTvRcsCardContent.setVisibility(View.VISIBLE);
            mTvRcsCardContent.setText(cardItem.getDescription());
            if (LayoutUtils.isOnlineTheme(getContext())) {
                mTvRcsCardContent.setTextColor(getContext().getResources()
                        .getColor(R.color.custom_text_oline_theme_rtl_color,
                                getContext().getTheme()));
            }
            highlightWord(mTvRcsCardContent, cardItem.getDescription());
        }

        // The lambda reads the field at click time, so a listener replaced later through
        // setOpenSearchListener is the one invoked; it is attached only if a listener exists when
        // the card is bound.
        if (mOpenSearchThreadListener != null) {
            mTextContentLayout.setOnClickListener(v -> {
                if (mOpenSearchThreadListener != null && v != null) {
                    mOpenSearchThreadListener.onClick(v);
                }
            });
        }
    }

    /**
     * isThumb picks the thumbnail path or the full file path; a null card counts as no file.
     */
    private boolean isFileExist(ChatbotCardItem cardItem, boolean isThumb) {
        if (cardItem == null) {
            CspLog.log(TAG, "isFileExist cardItem is null");
            return false;
        }
        String path = isThumb ? cardItem.getSaveLocalThumbPath() : cardItem.getSaveLocalPath();
        return FileUtils.fileExists(path);
    }

    /**
     * True only when the cache holds a non-null bitmap under this card's key for the chosen kind;
     * msgId is only logged.
     */
    private boolean isIconInCache(ChatbotCardItem cardItem, ChooserHost cache, long msgId,
            boolean isThumb) {
        CspLog.i(TAG, " isIconInCache"
                + ", isThumb=" + isThumb + ",msgId=" + msgId);
        String key = ChatbotUtils.getCardCacheKey(cardItem, isThumb);
        if (cache != null && cache.get(key) != null) {
            CspLog.i(TAG, " isIconInCache return true");
            return true;
        }
        return false;
    }

    /**
     * Decides whether a local file should be decoded now. False when the bitmap is already cached
     * or a download is running, because onComplete will decode it; true only when the file is on
     * disk. Whether the key is for the thumbnail is read from the key itself.
     */
    private boolean isNeedAsyncLoadInThumbMode(final ChatbotCardItem cardItem,
            final ChooserHost cache, final String key) {
        // already in cache, no need to load again.
        if (cache != null && cache.get(key) != null) {
            CspLog.i(TAG,
                    " isNeedAsyncLoadInThumbMode - > find in cache. do not need to change.");
            return false;
        }

        // means this file is downloading. and we don't need to refresh bitmap.
        boolean isThumb = ChatbotUtils.isThumbnailCacheKey(key);
        String url = isThumb ? cardItem.getThumbnailDownloadUrl() : cardItem.getDownloadUrl();
        if (ChatbotFileManager.getInstance().isDownLoading(url, isThumb)) {
            CspLog.i(TAG,
                    " isNeedAsyncLoadInThumbMode - > ftMsgItem.mthumb FileIcon is downloading.");
            return false;
        }

        // means this file already downloaded complete, we need to render bitmap.
        boolean fileExist = isFileExist(cardItem, isThumb);
        if (fileExist) {
            CspLog.i(TAG,
                    " isNeedAsyncLoadInThumbMode - > is download ok. need load");
            return true;
        }

        // other condition, means we do not need to render.
        return false;
    }

    /**
     * When the full file is still downloading, perhaps started while another view showed this
     * card, this view registers as the manager's listener so progress and completion reach it, and
     * the progress bar is shown.
     */
    private void setFileProgress(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        if (ChatbotFileManager.getInstance().isDownLoading(cardItem.getDownloadUrl(), false)) {
            ChatbotFileManager.getInstance().refreshDownloadListener(cardItem.getDownloadUrl(), false,
                    this);
            mDownloadProgress.setVisibility(View.VISIBLE);
            mVideoPlayLayout.setVisibility(View.GONE);
        } else {
            mDownloadProgress.setVisibility(View.GONE);
            setFileTypeIcon(cardItem);
        }
    }

    /**
     * Looks for a picture in a fixed order: full bitmap on the item, full bitmap in the cache, the
     * same two for the thumbnail, then the full local file, then the local thumbnail, finally only
     * the file-type overlay. At each level the full image is tried before the thumbnail.
     */
    private void setFileTransImageSrc(ChatbotCardItem cardItem, ChooserHost cache, long msgId) {
        if (cardItem == null) {
            return;
        }
        CspLog.log(TAG, "setFileTransImageSrc cardItem msgId=" + msgId);
        bindImageSrc(null);
        if (cardItem.isIconNotRecycle(false)) {
            handleIcon(cardItem, false);
        } else if (isIconInCache(cardItem, cache, msgId, false)) {
            handleIconInCache(cardItem, cache, msgId, false);
        } else if (cardItem.isIconNotRecycle(true)) {
            handleIcon(cardItem, true);
        } else if (isIconInCache(cardItem, cache, msgId, true)) {
            handleIconInCache(cardItem, cache, msgId, true);
        } else if (isFileExist(cardItem, false)) {
            asyncLoadImageIcon(cardItem, cache, msgId, false);
        } else if (isFileExist(cardItem, true)) {
            asyncLoadImageIcon(cardItem, cache, msgId, true);
        } else {
            setFileTypeIcon(cardItem);
        }
    }

    /**
     * For image files the placeholder icon shows only when there is no full file, no thumbnail
     * counts in manual mode, and no download is running; for example an auto-mode image card with
     * only its thumbnail saved and no download shows the icon. Other files show the play overlay
     * unless downloading, and the audio progress is always hidden.
     */
    private void setFileTypeIcon(ChatbotCardItem param) {
        if (param == null) {
            CspLog.i(TAG, " setFileTypeIcon param is error");
            return;
        }
        if (param.isImageFileType()) {
            if (!(isFileExist(param, false) ||
                    (FFS.isManualDownload() && isFileExist(param, true)))
                    && !ChatbotFileManager.getInstance().isDownLoading(param.getDownloadUrl(),
                    false)) {
                {
                    mImageIcon.setVisibility(View.VISIBLE);
                }
            } else {
                mImageIcon.setVisibility(View.GONE);
            }

            mVideoPlayLayout.setVisibility(View.GONE);
        } else {
            mImageIcon.setVisibility(View.GONE);
            if (ChatbotFileManager.getInstance().isDownLoading(param.getDownloadUrl(), false)) {
                mVideoPlayLayout.setVisibility(View.GONE);
            } else {
                mVideoPlayLayout.setVisibility(View.VISIBLE);
            }
            mAudioPlayProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Each constructor calls init so the height limits exist however the view is created.
     */
    public RcsCardExpandView(Context context) {
        super(context);
        init();
    }

    public RcsCardExpandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RcsCardExpandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RcsCardExpandView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Stores the card and cache first so callbacks can match against them even if this call
     * returns early. When a local file can be decoded it goes to IconLoader; otherwise, if
     * downloads are allowed, it may fetch the thumbnail and then the full file.
     */
    public void asyncLoadImageIcon(ChatbotCardItem cardItem, ChooserHost cache, long msgId,
            boolean isThumb) {
        mCardItem = cardItem;
        mImageCache = cache;
        if (cardItem == null) {
            CspLog.i(TAG, "asyncLoadImageIcon -> ftMsgItem is null, return."
                    + " msgId=" + msgId);
            return;
        }
        CspLog.i(TAG, " asyncLoadImageIcon - > we need to async load icon"
                + " msgId=" + msgId + ",isThumb=" + isThumb);

        String key = ChatbotUtils.getCardCacheKey(cardItem, isThumb);
        String filePath = isThumb ? cardItem.getSaveLocalThumbPath() : cardItem.getSaveLocalPath();
        Uri fileUri = filePath != null ? Uri.fromFile(new File(filePath)) : null;
        if (isNeedAsyncLoadInThumbMode(cardItem, cache, key)) {
            IconLoader.getInstance().loadIcon(key, filePath, fileUri,
                    this);
            setFileTypeIcon(cardItem);
            CspLog.i(TAG,
                    " asyncLoadImageIcon - > we need to async load icon in Pre_ThumbNail Mode");
        } else {
            if (!FFS.canDownload()) {
                return;
            }
            // Status 2000 is compared as given; when it holds and a thumbnail URL exists, the
            // thumbnail is fetched to its own path under a thumbnail cache key.
            if (cardItem.getFileStatus() == 2000 &&
                    !TextUtils.isEmpty(cardItem.getThumbnailDownloadUrl())) {
                String thumbnailKey = ChatbotUtils.getCardCacheKey(cardItem, true);
                ChatbotFileManager.getInstance().downLoadFile(thumbnailKey,
                        cardItem.getThumbnailDownloadUrl(),
                        cardItem.getSaveLocalThumbPath(), this);
            }
            // 2006 and 2007 are the statuses onComplete and onFailure record for the full file, so
            // a file that already finished or failed is not fetched again automatically.
            if (cardItem.getFileStatus() != 2007 &&
                    cardItem.getFileStatus() != 2006) {
                if (LayoutUtils.isAutoDownloadAllowed(MmsApp.getApplication()) &&
                        !TextUtils.isEmpty(cardItem.getDownloadUrl())) {
                    mDownloadProgress.setVisibility(View.VISIBLE);
                    mVideoPlayLayout.setVisibility(View.GONE);
                    mImageIcon.setVisibility(View.GONE);
                    String cacheKey = ChatbotUtils.getCardCacheKey(cardItem, false);
                    ChatbotFileManager.getInstance().downLoadFile(cacheKey,
                            cardItem.getDownloadUrl(), cardItem.getSaveLocalPath(), this);
                }
            }
        }
    }

    /**
     * Main entry for showing a card. Bottom padding is reset before initTitleAndContent works it
     * out again. A card without a download URL has no media area; in preview mode the media area
     * is shown but not clickable.
     */
    public void bindView(ChatbotCardItem chatbotCardItem,
            MultiCardAdapter.ClickDownloadFileListener clickDownloadFileListener,
            ChooserHost cache, long msgId, boolean isPreview) {
        mCardItem = chatbotCardItem;
        mImageCache = cache;
        if (chatbotCardItem == null) {
            CspLog.log(TAG, "bindView mCardItem is null");
            return;
        }
        mIsNeedShowBottomPadding = false;
        mBottomPaddingView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(chatbotCardItem.getDownloadUrl())) {
            mMediaContainer.setVisibility(View.GONE);
            mMediaContainer.setOnClickListener(null);
        } else {
            setFileProgress(chatbotCardItem);
            mMediaContainer.setVisibility(View.VISIBLE);
            if (isPreview) {
                mMediaContainer.setOnClickListener(null);
            } else {
                mMediaContainer.setOnClickListener(
                        view -> downloadOrOpenFile(chatbotCardItem, clickDownloadFileListener));
            }

            setFileTransImageSrc(chatbotCardItem, cache, msgId);
        }
        initTitleAndContent(chatbotCardItem);
    }

    /**
     * Download progress callback, which may arrive off the main thread. Only the full file's URL
     * is accepted, so thumbnail progress is ignored, and view changes are posted to the UI
     * handler.
     */
    @Override
    public void getProgress(final String url, final int progress) {
        if (TextUtils.isEmpty(url) || mCardItem == null) {
            CspLog.i(TAG, "getProgress download Url is null");
            return;
        }
        if (!TextUtils.equals(url, mCardItem.getDownloadUrl())) {
            CspLog.i(TAG, "getProgress not current download url");
            return;
        }
        MainHandler.getUiHandler().post(() -> {
            if (mDownloadProgress != null) {
                mDownloadProgress.setProgress(progress);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mVideoPlayLayout.setVisibility(View.GONE);
                mImageIcon.setVisibility(View.GONE);
            } else {
                CspLog.i(TAG, "getProgress mDownloadProgress is null");
            }
            // With a download running, setFileTypeIcon keeps the play overlay and placeholder
            // hidden, in line with the visibility set just above.
            setFileTypeIcon(mCardItem);
        });
    }

    /**
     * Adds the measured heights of children that are not GONE, so it only gives a real value after
     * the children have been measured, as onMeasure does first.
     */
    public int getTotalHeight() {
        int childCount = getChildCount();
        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView != null && childView.getVisibility() != View.GONE) {
                totalHeight = totalHeight + childView.getMeasuredHeight();
            }
        }
        return totalHeight;
    }

    /**
     * Must follow bindView, which sets the padding flag read here. Old buttons are removed before
     * new ones are inflated so a rebound view does not pile up buttons.
     */
    public void initSuggestion(ChatbotCardItem cardItem,
            RcsMaapCardMessageListItem.SuggestionClickListener listener,
            String trafficType, String contributionId, boolean readOnly) {
        if (cardItem == null) {
            mSuggestionParent.setVisibility(View.GONE);
            return;
        }

        Suggestion[] suggestions = cardItem.getSuggestions();
        // No suggestions: the suggestion row is hidden, and the bottom padding appears only if the
        // title or description is shown.
        if (suggestions == null || suggestions.length == 0) {
            mSuggestionParent.setVisibility(View.GONE);
            if (mIsNeedShowBottomPadding) {
                mBottomPaddingView.setVisibility(View.VISIBLE);
            }
            return;
        }
        mBottomPaddingView.setVisibility(View.VISIBLE);
        mTextContentLayout.setVisibility(View.VISIBLE);
        mSuggestionParent.setVisibility(View.VISIBLE);
        mSuggestionContainer.removeAllViews();

        for (Suggestion suggestion : suggestions) {
            View actionView = inflate(getContext(), R.layout.rcs_card_action, null);
            HwButton suggestionBtn = actionView.findViewById(R.id.suggestion);
            if (suggestionBtn == null) {
                CspLog.d(TAG, "initSuggestion actionView is null");
                continue;
            }
            if (LayoutUtils.isOnlineTheme(getContext())) {
                suggestionBtn.setTextColor(getContext().getResources()
                        .getColor(R.color.custom_text_oline_theme_rtl_color,
                                getContext().getTheme()));
            }
            // The label comes from the reply when present, otherwise from the action.
            if (suggestion.getReply() != null) {
                suggestionBtn.setText(suggestion.getReply().getDisplayText());
            } else if (suggestion.getAction() != null) {
                suggestionBtn.setText(suggestion.getAction().getDisplayText());
            } else {
                CspLog.log(TAG, "actionview not set text");
            }
            // Buttons are greyed to 0.3 alpha and disabled when actions are turned off or the card
            // is read-only.
            if (!FFS.isActionEnabled() || readOnly) {
                suggestionBtn.setAlpha(0.3f);
                suggestionBtn.setEnabled(false);
            } else {
                suggestionBtn.setAlpha(1.0f);
                suggestionBtn.setEnabled(true);
            }

            if (readOnly) {
                suggestionBtn.setOnClickListener(null);
            } else {
                // Traffic type and contribution id are stamped onto the suggestion when it is
                // clicked, just before it is handed to the listener.
                suggestionBtn.setOnClickListener(v -> {
                    if (listener != null) {
                        CspLog.log(TAG, "multicardadater"
                                + ", trafficType=" + trafficType + ",contributionId="
                                + contributionId);
                        suggestion.setTrafficType(trafficType);
                        suggestion.setContributionId(contributionId);
                        listener.onActionClick(suggestion);
                    } else {
                        CspLog.i(TAG, "mListenner is null");
                    }
                });
            }
            mSuggestionContainer.addView(actionView);
        }
    }

    /**
     * Download finished. The in-flight record is cleared even when the URL belongs to another
     * card, so the manager never keeps a finished entry.
     */
    @Override
    public void onComplete(final String cacheKey, final String url) {
        if (TextUtils.isEmpty(url) || this.mCardItem == null) {
            CspLog.i(TAG, "onComplete download Url is null");
            return;
        }
        boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
        ChatbotFileManager.getInstance().removeDownloading(url, isThumb);
        if (!TextUtils.equals(url,
                isThumb ? mCardItem.getThumbnailDownloadUrl() :
                        mCardItem.getDownloadUrl())) {
            CspLog.i(TAG, "onComplete"
                    + " not current download url, isThumb=" + isThumb);
            return;
        }
        // The status write runs on the work handler: 2001 is written for a thumbnail and 2006 for
        // the full file.
        MainHandler.getWorkHandler().post(
                () -> mCardItem.updateCardMediaStatus(getContext(),
                        mCardItem.getDownloadUrl(),
                        isThumb ? 2001 : 2006));

        // Only a full-file completion hides the progress bar; both kinds then decode the new file,
        // and the result arrives in onIconLoaded.
        MainHandler.getUiHandler().post(() -> {
            if (isThumb || mDownloadProgress == null) {
                CspLog.log(TAG,
                        "onComplete mDownloadProgress is null");
            } else {
                mDownloadProgress.setVisibility(View.GONE);
            }
            String filePath =
                    isThumb ? mCardItem.getSaveLocalThumbPath() :
                            mCardItem.getSaveLocalPath();
            Uri fileUri = filePath != null ? Uri.fromFile(new File(filePath)) : null;
            IconLoader.getInstance().loadIcon(cacheKey, filePath, fileUri,
                    this);
        });
    }

    /**
     * Download failed; the record is cleared and the URL checked as in onComplete, then 2003 or
     * 2007 is recorded and the overlays are reset so the placeholder or play icon returns.
     */
    @Override
    public void onFailure(final String cacheKey, final String url) {
        if (TextUtils.isEmpty(url) || this.mCardItem == null) {
            CspLog.i(TAG, "onFailure download Url is null");
            return;
        }
        boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
        ChatbotFileManager.getInstance().removeDownloading(url, isThumb);
        if (!TextUtils.equals(url,
                isThumb ? mCardItem.getThumbnailDownloadUrl() :
                        mCardItem.getDownloadUrl())) {
            CspLog.i(TAG, "onFailure"
                    + " not current download url, isThumb=" + isThumb);
            return;
        }
        MainHandler.getWorkHandler().post(
                () -> mCardItem.updateCardMediaStatus(getContext(),
                        mCardItem.getDownloadUrl(),
                        isThumb ? 2003 : 2007));
        MainHandler.getUiHandler().post(() -> {
            if (isThumb || mDownloadProgress == null) {
                CspLog.i(TAG, "onFailure mDownloadProgress is null");
            } else {
                mDownloadProgress.setVisibility(View.GONE);
            }
            setFileTypeIcon(mCardItem);
        });

    }

    /**
     * The long-click handlers return false so the event is not consumed and can go on to show the
     * context menu.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCardContentLayout = findViewById(R.id.card_content);

        mCardContentLayout.setOnLongClickListener(v -> {
            CspLog.i(TAG, " return onLongClck to show contentMenu");
            return false;
        });

        mMediaContainer = findViewById(R.id.media_container);
        mMediaContainer.setOnLongClickListener(v -> {
            CspLog.i(TAG, "mMediaContainer return" +
                    " onLongClck to show contentMenu");
            return false;
        });

        mFileTransImageSrc = findViewById(R.id.image);
        mVideoPlayLayout = findViewById(R.id.video_icon);
        mAudioPlayProgress = findViewById(R.id.audio_progress);
        mDownloadProgress = findViewById(R.id.file_download_progress);
        mImageIcon = findViewById(R.id.image_icon);
        mTextContentLayout = findViewById(R.id.card_text_content);
        mTvRcsCardTitle = findViewById(R.id.title);
        mTvRcsCardContent = findViewById(R.id.content);
        mSuggestionParent = findViewById(R.id.suggestion_container);
        mSuggestionContainer = findViewById(R.id.card_suggestion_list);
        mBottomPaddingView = findViewById(R.id.bottom_padding_view);
    }

    /**
     * A freshly decoded bitmap is cached before the bound-card check, so it is kept even if the
     * view has moved on. On the UI thread the key must still match the current card's key for that
     * kind; the bitmap is then stored on the item and setFileTransImageSrc runs again, now taking
     * the handleIcon branch.
     */
    @Override
    public void onIconLoaded(final String cacheKey, final Bitmap bitmap, boolean fromCache) {
        if (bitmap == null || TextUtils.isEmpty(cacheKey)) {
            CspLog.log(TAG, "chatbot cardAdapter onIconLoaded param is null");
            return;
        }
        CspLog.log(TAG, "onIconLoaded");

        if (!fromCache && mImageCache != null) {
            mImageCache.put(cacheKey, bitmap);
        }
        if (mCardItem == null) {
            CspLog.log(TAG, "onIconLoaded, card item is null");
            return;
        }
        MainHandler.getUiHandler().post(() -> {
            boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
            if (TextUtils.equals(cacheKey,
                    ChatbotUtils.getCardCacheKey(mCardItem, isThumb))) {
                if (ChatbotUtils.isThumbnailCacheKey(cacheKey)) {
                    mCardItem.setThumbnailIcon(bitmap);
                } else {
                    mCardItem.setFileIcon(bitmap);
                }
                setFileTransImageSrc(mCardItem, mImageCache, mCardItem.getMsgId());
            }
        });
    }

    /**
     * Children are measured first so getTotalHeight has values. When collapsed and over the limit
     * the height becomes the limit minus mDivideHeight: total 900, limit 600, divide 80 gives 520.
     * A larger mItemHeight then takes over, so setHeight(700) yields 700. Width is the spec size
     * whatever its mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else {
            height = getTotalHeight();
            if (height > mLimitHeight && !mIsExpand) {
                height = mLimitHeight - mDivideHeight;
            }
            if (mItemHeight > height) {
                setMeasuredDimension(width, mItemHeight);
            } else {
                setMeasuredDimension(width, height);
            }
        }
    }

    /**
     * Used only at the next measure pass; this method does not request a new layout.
     */
    public void setExpand(boolean expand) {
        mIsExpand = expand;
    }

    /**
     * Sets a minimum height that onMeasure applies even to a collapsed card.
     */
    public void setHeight(int height) {
        mItemHeight = height;
    }

    /**
     * Read when title and description are bound, so it must be called before bindView to take
     * effect.
     */
    public void setHighLightWords(Pattern pattern, String keyWords) {
        mPattern = pattern;
        mKeyWords = keyWords;
    }

    /**
     * Must be set before bindView, since the text click handler is attached only when a listener
     * exists at bind time.
     */
    public void setOpenSearchListener(View.OnClickListener openSearchThreadListener) {
        mOpenSearchThreadListener = openSearchThreadListener;
    }
}
