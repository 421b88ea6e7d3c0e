/*
 * Renders one chatbot rich card, either as a vertical card handed to an RcsCardExpandView or as a
 * horizontal card whose media sits in a left or right layout chosen by the card's media location.
 * The caller supplies the height cache, the long-click runnable and the listeners, and calls
 * bindCardMessage after onFinishInflate has looked up the child views. For horizontal cards,
 * setFileTransImageSrc resolves the media icon. It falls back from bitmaps held on the card item,
 * to the shared image cache, to async decoding through IconLoader, and finally to downloads
 * through ChatbotFileManager. Download progress, completion and failure come back through the
 * DownLoadListener callbacks, and decoded bitmaps come back through onIconLoaded, which runs the
 * icon resolution again on the UI thread. Expand state and measured content height live in
 * caller-supplied maps keyed by message id, so a rebound view can restore them.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.chatbot.entitiy.ChatbotCardItem;
import com.hihonor.rcs.chatbot.entitiy.DownLoadFile;
import com.hihonor.rcs.chatbot.entitiy.RcsSingleCard;
import com.hihonor.rcs.chatbot.manager.ChatbotFileManager;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.ui.IconLoader;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwcardview.widget.HwCardView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import fileclick.FileClickHandler;
import fileclick.FileClickListener;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fileloader.ChooserHost;

import app.file.FileUtils;
import app.file.MessageTypeUtils;
import app.file.RcsConversationUtils;

import app.rcs3.FeatureFlags;

import mime.MimeTypeUtils;

/**
 * Acts as its own listener for icon decoding and file downloads, so the callbacks it receives must
 * be matched against the card that is currently bound, because a recycled view may have been
 * rebound since the request was made.
 */
public class RcsSingleCardView extends FrameLayout implements IconLoader.IconLoadListener,
    DownLoadFile.DownLoadListener {
    private static final double MAX_PRECENT = 0.95D;

    private static final int MAX_PROCESS = 1000;

    private static final int MESSAGE_DELAY = 500;

    private static final int REFRESH_AUIDO_PROGRESS = 1001;

    private static final String TAG = "RcsSingleCardView";

    private static final int STOP_AUDIO_PROGRESS = 1002;

    private static final long serialVersionUID = 1L;

    /**
     * Content height in pixels, read from a dimension resource, above which a vertical card shows
     * the more/less toggle in reSizeCardView.
     */
    private int mLimitHeight;

    private Context mContext;
    private HwImageView mExpandIndicate;
    private LinearLayout mDividerLayout;
    private HwTextView mExpandButton;
    private RcsCardExpandView mExpandView;
    private LinearLayout mMoreLayout;
    /**
     * Caller-owned map from ChatbotUtils.getCardItemHeightKey(msgId, true, 0) to measured content
     * height, filled in onMeasure and reSizeCardView; null disables height caching in onMeasure.
     */
    private Map<String, Integer> mHeightCache;
    /**
     * Caller-owned map from the message id as a string to whether the card was left expanded,
     * written by the toggle and read back in reSizeCardView; may be null.
     */
    private Map<String, Boolean> mExpandCache;
    /**
     * When set, mPattern decides highlighting and mKeyWords is ignored; both are replaced on every
     * bind.
     */
    private Pattern mPattern;
    private String mKeyWords;
    private AlertDialog mDownFailedDialog;
    /**
     * Holds the listener passed to the overridden setOnClickListener instead of registering it on
     * this view; it is attached to the text area or passed to the expand view at bind time.
     */
    private View.OnClickListener mOpenSearchClickListener;
    private transient RcsMaapCardMessageListItem.SuggestionClickListener mListener;
    /**
     * Posted after the long-press timeout on touch down and cancelled on up or cancel in
     * onInterceptTouchEvent; null disables this.
     */
    private Runnable mLongClickRunnable = null;
    private int mDivideHeight;
    private FileClickListener mFileClickListener;
    /**
     * The bound card; most getters and callbacks read it, and it stays null until bindCardMessage
     * succeeds.
     */
    private transient RcsSingleCard mRcsSingleCard;
    private HwCardView mCardParent;
    private HwCardView mLeftCardView;
    private LinearLayout mLeftCardContentLayout;
    private HwImageView mLeftFileTransImageSrc;
    private HwTextView mLeftRcsCardTitle;
    private HwTextView mLeftRcsCardContent;
    private HwProgressBar mLeftAudioPlayProgress;
    private LinearLayout mLeftVideoPlayLayout;
    private HwProgressBar mLeftDownloadProgress;
    private FrameLayout mLeftMediaContainer;
    private LinearLayout mLeftSuggestionContainer;

    private LinearLayout mLeftTextParent;

    private HwTextView mLeftDurationView;

    private HwImageView mLeftImageIcon;

    private HwCardView mRightCardView;

    private HwTextView mRightRcsCardTitle;

    private HwTextView mRightRcsCardContent;

    private FrameLayout mRightMediaContainer;

    private HwProgressBar mRightAudioPlayProgress;

    private HwProgressBar mRightDownloadProgress;

    private LinearLayout mRightVideoPlayLayout;
    private HwImageView mRightFileTransImageSrc;
    private LinearLayout mRightLayoutParent;
    private LinearLayout mRightTextParent;

    private HwTextView mRightDurationView;

    private LinearLayout mRightSuggestionContainer;
    private HwImageView mRightImageIcon;

    /**
     * Each constructor only caches resources through init; child views are looked up later in
     * onFinishInflate, so none of the view fields is usable before inflation finishes.
     */
    public RcsSingleCardView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RcsSingleCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RcsSingleCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RcsSingleCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Binds a horizontal card: it hides the vertical card, shows only the left or right card view,
     * sizes the media parent, and fills media, title, content and suggestions.
     */
    private void bindHorizonCardView() {
        mCardParent.setVisibility(GONE);
        if (isLeftMedia()) {
            mLeftCardView.setVisibility(VISIBLE);
            mRightCardView.setVisibility(GONE);
            if (LayoutUtils.isRoundCornerCard(mContext.getResources())) {
                mLeftCardView.setBackgroundResource(R.drawable.shape_corner_card);
            }
        } else {
            mLeftCardView.setVisibility(GONE);
            mRightCardView.setVisibility(VISIBLE);
            if (LayoutUtils.isRoundCornerCard(mContext.getResources())) {
                mRightCardView.setBackgroundResource(R.drawable.shape_corner_card);
            }
        }
        ChatbotCardItem cardItem = mRcsSingleCard.getCardItem();
        // The parent height comes from the item's height passed through
        // ChatbotUtils.getMediaHeight with true, and is applied through layout params so the whole
        // media row takes that height.
        int mediaHeight = ChatbotUtils.getMediaHeight(cardItem.getHeight(), true);
        View parentView = getHoriParent();
        ViewGroup.LayoutParams linearLayoutParams = parentView.getLayoutParams();
        linearLayoutParams.height = mediaHeight;
        parentView.setLayoutParams(linearLayoutParams);
        // Media widgets are filled only when the item has a download URL; otherwise the media
        // container is hidden and the card shows only text and suggestions.
        if (!TextUtils.isEmpty(cardItem.getDownloadUrl())) {
            getMeidaContainer().setVisibility(VISIBLE);
            setFileTransImageSrc(cardItem);
            initProgress(cardItem);
            setVideoAudioDuration(cardItem);
        } else {
            getMeidaContainer().setVisibility(GONE);
        }
        initTitleAndContent(cardItem);
        initSuggestion(cardItem);
    }

    /**
     * Opens RcsChatbotPreViewActivity with the item's cache key, message id, type, URL and local
     * path as extras, and leaves the download itself to that screen.
     */
    private void downLoadByCmcc(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("rcs_item_cache_key", ChatbotUtils.getCardCacheKey(cardItem, false));
        data.putInt("rcs_item_progress", 0);
        data.putLong("rcs_item_msgid", cardItem.getMsgId());
        data.putString("rcs_item_file_type", cardItem.getContentType());
        data.putString("rcs_item_file_url", cardItem.getDownloadUrl());
        data.putString("rcs_item_file_path", cardItem.getSaveLocalPath());
        // The thumbnail path is passed only when a thumbnail bitmap is held on the item and its
        // file is also present on disk.
        if (cardItem.getThumbnailIcon() != null && new File(cardItem.getSaveLocalThumbPath()).exists()) {
            data.putString("rcs_item_thumbnail", cardItem.getSaveLocalThumbPath());
        }
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setClass(mContext, RcsChatbotPreViewActivity.class);
        // When the RCS profile asks for a mobile-data warning, the launch waits for the user's
        // consent in the dialog; if the context is not an Activity, getActivityContext is empty
        // and showMobileWarningDialog returns without launching anything.
        if (FeatureManager.getBackgroundRcsProfile().isNeedShowWarningDialog(getContext(),
            LayoutUtils.getDefaultSubId())) {
            showMobileWarningDialog(getActivityContext().orElse(null), intent);
        } else {
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CspLog.error(TAG, "start RcsReceivePreViewActivity error");
            }
        }
    }

    /**
     * Starts the download in this view through ChatbotFileManager with this view as the listener,
     * and swaps the placeholder and play icons for the progress bar until the callbacks report
     * back.
     */
    private void downLoadByOverSea(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(cardItem.getDownloadUrl())) {
            getDownloadProgress().setVisibility(VISIBLE);
            getImageIcon().setVisibility(GONE);
            getVideoLayout().setVisibility(GONE);
            String fileCacheKey = ChatbotUtils.getCardCacheKey(cardItem, false);
            ChatbotFileManager.getInstance().downLoadFile(fileCacheKey, cardItem.getDownloadUrl(),
                cardItem.getSaveLocalPath(), RcsSingleCardView.this);
            return;
        }
        getDownloadProgress().setVisibility(GONE);
    }

    /**
     * Downloads need RCS both logged in and enabled; otherwise the failure dialog is shown. When
     * allowed, the build flag selects between the preview-activity route and the in-place
     * download.
     */
    private void downloadFile(ChatbotCardItem cardItem) {
        if (FeatureManager.getBackgroundRcsProfile().rcsIsLogin() && FeatureFlags.isRcsEnabled()) {
            if (FeatureFlags.isCmccVersion()) {
                downLoadByCmcc(cardItem);
            } else {
                downLoadByOverSea(cardItem);
            }
        } else {
            showDownloadFailedDialog();
        }
    }

    /**
     * Decides the direction by comparing the button's current text with the "more" string: if it
     * reads "more" the card expands and records TRUE, otherwise it collapses and records FALSE, so
     * the button text is the source of truth for the state.
     */
    private void expandOrHideMoreView() {
        if (mExpandButton.getText().equals(this.getResources().getString(
            R.string.vcalendar_collapse_more))) {
            if (mExpandCache != null) {
                mExpandCache.put(String.valueOf(mRcsSingleCard.getMsgId()), Boolean.TRUE);
            }
            // The height is reset to 0 and the same layout params are set again, which asks the
            // expand view to lay itself out again for the new expand flag.
            ViewGroup.LayoutParams linearLayoutParams = mExpandView.getLayoutParams();
            mExpandView.setHeight(0);
            mExpandView.setExpand(true);
            mExpandView.setLayoutParams(linearLayoutParams);
            mExpandButton.setText(R.string.vcalendar_collapse_less);
            mExpandIndicate.setImageResource(R.drawable.chatbot_more_up);
        } else {
            if (mExpandCache != null) {
                mExpandCache.put(String.valueOf(mRcsSingleCard.getMsgId()), Boolean.FALSE);
            }
            ViewGroup.LayoutParams linearLayoutParams = mExpandView.getLayoutParams();
            mExpandView.setHeight(0);
            mExpandView.setExpand(false);
            mExpandView.setLayoutParams(linearLayoutParams);
            mExpandButton.setText(R.string.vcalendar_collapse_more);
            mExpandIndicate.setImageResource(R.drawable.chatbot_more_down);
        }
    }

    /**
     * This getter and the ones after it choose the left-media widget when the card's media
     * location is "LEFT" (ignoring case) and the right-media widget for any other value, including
     * empty or no bound card.
     */
    private HwProgressBar getAudioPlayProgress() {
        if (isLeftMedia()) {
            return mLeftAudioPlayProgress;
        } else {
            return mRightAudioPlayProgress;
        }
    }

    private HwTextView getCardContentView() {
        if (isLeftMedia()) {
            return mLeftRcsCardContent;
        }
        return mRightRcsCardContent;
    }

    private HwTextView getCardTitleView() {
        if (isLeftMedia()) {
            return mLeftRcsCardTitle;
        }
        return mRightRcsCardTitle;
    }

    private HwProgressBar getDownloadProgress() {
        if (isLeftMedia()) {
            return mLeftDownloadProgress;
        } else {
            return mRightDownloadProgress;
        }
    }

    private HwTextView getDurationView() {
        if (isLeftMedia()) {
            return mLeftDurationView;
        }
        return mRightDurationView;
    }

    private HwImageView getFileTransImageView() {
        return isLeftMedia() ? mLeftFileTransImageSrc : mRightFileTransImageSrc;
    }

    private LinearLayout getHoriParent() {
        if (isLeftMedia()) {
            return mLeftCardContentLayout;
        }
        return this.mRightLayoutParent;
    }

    private HwImageView getImageIcon() {
        if (isLeftMedia()) {
            return mLeftImageIcon;
        }
        return mRightImageIcon;
    }

    private FrameLayout getMeidaContainer() {
        if (isLeftMedia()) {
            return mLeftMediaContainer;
        }
        return mRightMediaContainer;
    }

    private LinearLayout getSuggestionLayout() {
        if (isLeftMedia()) {
            return mLeftSuggestionContainer;
        }
        return mRightSuggestionContainer;
    }

    private LinearLayout getTextParent() {
        if (isLeftMedia()) {
            return mLeftTextParent;
        }
        return mRightTextParent;
    }

    private LinearLayout getVideoLayout() {
        if (isLeftMedia()) {
            return mLeftVideoPlayLayout;
        }
        return mRightVideoPlayLayout;
    }

    /**
     * Shows a bitmap already held on the item, either the thumbnail or the full file icon, then
     * updates the placeholder and play overlays to match.
     */
    private void handleIcon(ChatbotCardItem cardItem, boolean isThumb) {
        CspLog.info(TAG, " handleThumbnailIcon id=" + cardItem.getMsgId() + ",isThumb=" + isThumb);
        if (isThumb) {
            getFileTransImageView().setImageBitmap(cardItem.getThumbnailIcon());
        } else {
            getFileTransImageView().setImageBitmap(cardItem.getFileIcon());
        }
        setFileTypeIcon(cardItem);
    }

    /**
     * Copies the cached bitmap for the item's thumb or full key back onto the item so later binds
     * find it through isIconNotRecycle, then displays it. It returns without a change when no card
     * or image cache is bound.
     */
    private void handleIconInCache(ChatbotCardItem cardItem, boolean isThumb) {
        if (cardItem == null) {
            return;
        }
        CspLog.info(TAG, "handleIconInCache, id=" + cardItem.getMsgId() + ",isThumb=" + isThumb);
        String loadCacheKey = ChatbotUtils.getCardCacheKey(cardItem, isThumb);
        Bitmap iconCache;
        if (mRcsSingleCard != null && mRcsSingleCard.getImageCache() != null) {
            iconCache = mRcsSingleCard.getImageCache().getBitmap(loadCacheKey);
        } else {
            return;
        }
        if (isThumb) {
            cardItem.setThumbnailIcon(iconCache);
        } else {
            cardItem.setFileIcon(iconCache);
        }
        getFileTransImageView().setImageBitmap(iconCache);
        setFileTypeIcon(cardItem);
    }

    /**
     * Applies a stored expand state to a vertical card and keeps the divider with the toggle
     * visible; it is used when the content is taller than the limit or was left expanded.
     */
    private void handleNotVdfSinlgeViewExpand(boolean isExpand) {
        ViewGroup.LayoutParams linearLayoutParams = this.mExpandView.getLayoutParams();
        if (isExpand) {
            mExpandView.setHeight(0);
            mExpandView.setExpand(true);
        } else {
            mExpandView.setHeight(0);
            mExpandView.setExpand(false);
        }
        mExpandView.setLayoutParams(linearLayoutParams);
        if (isExpand) {
            mExpandButton.setText(R.string.vcalendar_collapse_less);
            mExpandIndicate.setImageResource(R.drawable.chatbot_more_up);
        } else {
            mExpandButton.setText(R.string.vcalendar_collapse_more);
            mExpandIndicate.setImageResource(R.drawable.chatbot_more_down);
        }
        mDividerLayout.setVisibility(VISIBLE);
    }

    /**
     * Builds the open intent for a downloaded file. File transfer type 8 goes through
     * ActivityLauncher.resolveTargetIntent with the default target, and any other type is resolved
     * by its MIME type.
     */
    private void handleStartActivityIntent(ChatbotCardItem cardItem, Intent intent) {
        if (cardItem == null) {
            return;
        }
        Uri uri;
        String contentType;
        Intent intentor;
        File file = new File(cardItem.getSaveLocalPath());
        if (cardItem.getFileTransferType() == 8) {
            uri = MessageTypeUtils.getFileUri(mContext, file);
            contentType = MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath());
            intent.setDataAndType(uri, contentType);
            intentor = ActivityLauncher.resolveTargetIntent(this.mContext, intent, ActivityLauncher.getDefaultTarget());
        } else {
            uri = MessageTypeUtils.getFileUri(mContext, file);
            contentType = MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath());
            intent.setDataAndType(uri, contentType);
            intentor = ActivityLauncher.resolveViewIntent(getContext(), intent, contentType);
            // A usage count is reported only for transfer type 20 when the MIME type starts with
            // "audio".
            if (cardItem.getFileTransferType() == 20 && !TextUtils.isEmpty(contentType) && contentType.startsWith("audio")) {
                StatisticalHelper.reportIncrementCount(getContext(), 2606);
            }
        }
        // setFlags replaces every flag on the resolved intent with the read-URI grant, so the
        // receiving app can read the content URI; the extra flag goes through IntentExEx
        // afterwards, and startActivitySafely does the launch.
        intentor.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentor.putExtra("SingleItemOnly", true);
        IntentExEx.addHwFlags(intentor, 16);
        ActivityLauncher.startActivitySafely(mContext, intentor);
    }

    /**
     * Applies the expanded state to a vertical card with no toggle, hiding the divider so the full
     * content shows with no more/less control.
     */
    private void handleVdfSingleView() {
        this.mExpandView.setHeight(0);
        this.mExpandView.setExpand(true);
        this.mDividerLayout.setVisibility(GONE);
        ViewGroup.LayoutParams lyParams = this.mExpandView.getLayoutParams();
        mExpandView.setLayoutParams(lyParams);
    }

    /**
     * Opens a downloaded file of transfer type 9 with a view intent resolved by its MIME type; if
     * no app can handle it, the error is logged and a no-app toast is shown.
     */
    private void handleWhenClickAudioFile(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(cardItem.getSaveLocalPath());
        Uri uri = MessageTypeUtils.getFileUri(mContext, file);
        intent.setDataAndType(uri, MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath()));
        intent.putExtra("SingleItemOnly", true);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intentor = ActivityLauncher.resolveViewIntent(getContext(), intent,
            MimeTypeUtils.getMimeType(cardItem.getSaveLocalPath()));
        try {
            mContext.startActivity(intentor);
        } catch (ActivityNotFoundException e) {
            CspLog.error(TAG, "ActivityNotFoundException when view image.");
            LayoutUtils.showNoAppToast(mContext);
        }
    }

    /**
     * Click entry for media: if the local file is missing it starts a download instead of opening
     * anything; otherwise transfer type 9 goes to the audio path, 7 goes to the image viewer, and
     * any other type goes to the generic view intent.
     */
    private void handleWhenClickFile(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        File innerFile = new File(cardItem.getSaveLocalPath());
        if (!innerFile.exists()) {
            CspLog.info(TAG, "handleWhenClickFile to download file, msgId=" + cardItem.getMsgId());
            downloadFile(cardItem);
            return;
        }
        if (cardItem.getFileTransferType() == 9) {
            handleWhenClickAudioFile(cardItem);
            return;
        }
        if (cardItem.getFileTransferType() == 7) {
            handleWhenClickImageFile(cardItem);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        handleStartActivityIntent(cardItem, intent);
    }

    private void handleWhenClickImageFile(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("thread_id", cardItem.getThreadId());
        bundle.putInt("chat_type", 1);

        // The image is opened through MessageTypeUtils.viewImage with the saved path and this
        // view's FileClickHandler; the bundle built above is not passed to that call.
        MessageTypeUtils.viewImage(mContext, cardItem.getSaveLocalPath(), null, mFileClickListener);
    }

    /**
     * Chooses how to highlight after the plain text has been set: the regex pattern takes
     * precedence, keywords are used only when no pattern is bound, and otherwise the text is left
     * as set.
     */
    private void highlightWord(HwTextView view, String source) {
        if (mPattern != null) {
            highlightWordByPattern(view, source, mPattern);
        } else if (!TextUtils.isEmpty(mKeyWords)) {
            highlightWordByKeyWord(view);
        } else {
            CspLog.info(TAG, " highlightWord not need");
        }
    }

    /**
     * Colors and resizes every occurrence of the keyword in the text already on the view, matching
     * case-insensitively by lowercasing both strings with the default locale.
     */
    private void highlightWordByKeyWord(HwTextView textView) {
        if (textView == null || textView.getText() == null || TextUtils.isEmpty(textView.getText().toString())
            || TextUtils.isEmpty(mKeyWords)) {
            return;
        }
        String text = textView.getText().toString().toLowerCase(Locale.getDefault());
        // Lowercasing is written back into mKeyWords, so the stored keywords stay lowercase for
        // later calls.
        mKeyWords = mKeyWords.toLowerCase(Locale.getDefault());
        int index = text.indexOf(mKeyWords, 0);
        Spannable spannable = new SpannableString(textView.getText());
        // Each match restarts the search one character past its start, so overlapping matches are
        // found; for example, "aa" in "aaa" matches at 0 and 1, and "pay" in "Pay pay" matches at
        // 0 and 4.
        for (int i = 0; i < text.length() && index != -1; i = index + 1) {
            index = text.indexOf(mKeyWords, i);
            if (index != -1) {
                int color = getContext().getResources().getColor(R.color.text_color_search_url, getContext().getTheme());
                spannable.setSpan(new ForegroundColorSpan(color), index, index + mKeyWords.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(ThemeDrawableCache.resolveDimensionAttr(MmsApp.getThemeContext(), 33620201)), index,
                    index + mKeyWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is set again after each match; the same Spannable collects every span,
                // so the last call shows all of them.
                textView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Bolds every regex match in the source string and replaces the view's text with the spanned
     * result; with empty text or no pattern it leaves the view unchanged.
     */
    private void highlightWordByPattern(HwTextView textView, String text, Pattern pattern) {
        if (textView == null || TextUtils.isEmpty(text) || pattern == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(builder.toString());
        while (matcher.find()) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), 0);
        }
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Looks up the left-media widgets; only the left image gets click and long-click handlers, so
     * taps elsewhere on the card do not open the file.
     */
    private void inflateLeftLayout() {
        mLeftCardContentLayout = (LinearLayout) findViewById(R.id.left_card_content);
        mLeftCardView = (HwCardView) findViewById(R.id.single_card_left_hori);
        mLeftMediaContainer = (FrameLayout) findViewById(R.id.left_media_container);
        mLeftFileTransImageSrc = (HwImageView) findViewById(R.id.left_image);
        mLeftTextParent = (LinearLayout) findViewById(R.id.left_card_text_content);
        mLeftRcsCardTitle = (HwTextView) findViewById(R.id.left_title);
        mLeftRcsCardContent = (HwTextView) findViewById(R.id.left_content);
        mLeftSuggestionContainer = (LinearLayout) findViewById(R.id.left_card_suggestion_list);
        mLeftVideoPlayLayout = (LinearLayout) findViewById(R.id.left_video_icon);
        mLeftAudioPlayProgress = (HwProgressBar) findViewById(R.id.left_audio_progress);
        mLeftDownloadProgress = (HwProgressBar) findViewById(R.id.left_file_download_progress);
        mLeftDurationView = (HwTextView) findViewById(R.id.left_rcs_video_size);
        mLeftImageIcon = (HwImageView) findViewById(R.id.left_image_icon);
        setOnClickListener(mLeftFileTransImageSrc);
        setOnLongClickListener(mLeftFileTransImageSrc);
    }

    private void inflateRightLayout() {
        mRightLayoutParent = (LinearLayout) findViewById(R.id.right_card_content);
        mRightTextParent = (LinearLayout) findViewById(R.id.right_card_text_content);
        mRightCardView = (HwCardView) findViewById(R.id.single_card_right_hori);
        mRightMediaContainer = (FrameLayout) findViewById(R.id.right_media_container);
        mRightFileTransImageSrc = (HwImageView) findViewById(R.id.right_image);
        mRightRcsCardTitle = (HwTextView) findViewById(R.id.right_title);
        mRightRcsCardContent = (HwTextView) findViewById(R.id.right_content);
        mRightSuggestionContainer = (LinearLayout) findViewById(R.id.right_card_suggestion_list);
        mRightVideoPlayLayout = (LinearLayout) findViewById(R.id.right_video_icon);
        mRightAudioPlayProgress = (HwProgressBar) findViewById(R.id.right_audio_progress);
        mRightDownloadProgress = (HwProgressBar) findViewById(R.id.right_file_download_progress);
        mRightDurationView = (HwTextView) findViewById(R.id.right_rcs_video_size);
        mRightImageIcon = (HwImageView) findViewById(R.id.right_image_icon);
        setOnClickListener(mRightFileTransImageSrc);
        setOnLongClickListener(mRightFileTransImageSrc);
    }

    /**
     * Resolves the limit and divider heights once from dimension resources, truncating them to
     * whole pixels, and creates the FileClickHandler used when an image is opened.
     */
    private void init(Context context) {
        mContext = context;
        mLimitHeight = (int) mContext.getResources().getDimension(R.dimen.chatbot_single_limit_card);
        mDivideHeight = (int) mContext.getResources().getDimension(R.dimen.chatbot_show_more_height);
        mFileClickListener = new FileClickHandler(context);
    }

    /**
     * If a download for this URL is already running, for example one started before the view was
     * recycled, this view registers itself again as the listener so progress continues to show
     * here.
     */
    private void initProgress(ChatbotCardItem cardItem) {
        if (ChatbotFileManager.getInstance().isDownLoading(cardItem.getDownloadUrl(), false)) {
            ChatbotFileManager.getInstance().refreshDownloadListener(cardItem.getDownloadUrl(),
                false, RcsSingleCardView.this);
            getDownloadProgress().setVisibility(VISIBLE);
            getImageIcon().setVisibility(GONE);
            getVideoLayout().setVisibility(GONE);
        } else {
            getDownloadProgress().setVisibility(GONE);
        }
    }

    /**
     * Rebuilds the suggestion buttons on every bind; removeAllViews keeps a recycled view from
     * piling up the previous card's buttons. Null suggestions hide the row.
     */
    private void initSuggestion(ChatbotCardItem cardItem) {
        if (getSuggestionLayout() == null) {
            return;
        }
        if (cardItem == null) {
            getSuggestionLayout().setVisibility(GONE);
            return;
        }
        getSuggestionLayout().removeAllViews();
        Suggestion[] suggestions = cardItem.getSuggestions();
        if (suggestions == null) {
            getSuggestionLayout().setVisibility(GONE);
            return;
        }
        getSuggestionLayout().setVisibility(VISIBLE);
        for (Suggestion suggestion : suggestions) {
            View view = View.inflate(getContext(), R.layout.rcs_card_action, null);
            HwButton tv = view.findViewById(R.id.suggestion);
            if (LayoutUtils.isOnlineTheme(getContext())) {
                tv.setTextColor(getContext().getResources().getColor(
                    R.color.custom_text_oline_theme_rtl_color, getContext().getTheme()));
            }

            // A reply's display text is preferred over an action's; a suggestion with neither
            // keeps the button with no text.
            if (suggestion.getReply() != null) {
                tv.setText(suggestion.getReply().getDisplayText());
            } else if (suggestion.getAction() != null) {
                tv.setText(suggestion.getAction().getDisplayText());
            } else {
                CspLog.debug(TAG, "actionview not set text");
            }
            // When chatbots are disabled, the buttons stay visible but are dimmed to 0.3 alpha and
            // cannot be clicked.
            if (FeatureFlags.isChatbotEnabled()) {
                tv.setAlpha(1f);
                tv.setEnabled(true);
            } else {
                tv.setAlpha(0.3f);
                tv.setEnabled(false);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Traffic type and contribution id are read from the bound card when the
                        // click happens, not at bind time, and are stamped on the suggestion
                        // before it is passed to the listener.
                        suggestion.setTrafficType(mRcsSingleCard.getTrafficType());
                        suggestion.setContributionId(mRcsSingleCard.getContributionId());
                        mListener.onActionClick(suggestion);
                    } else {
                        CspLog.debug(TAG, "mListenner is null");
                    }
                }
            });
            getSuggestionLayout().addView(view);
        }
    }

    /**
     * Shows title and description only when non-empty and applies highlighting after the plain
     * text is set. A null item hides both.
     */
    private void initTitleAndContent(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            getCardTitleView().setVisibility(GONE);
            getCardContentView().setVisibility(GONE);
            return;
        }
        if (TextUtils.isEmpty(cardItem.getTitle())) {
            getCardTitleView().setVisibility(GONE);
        } else {
            getCardTitleView().setVisibility(VISIBLE);
            getCardTitleView().setText(cardItem.getTitle());
            if (LayoutUtils.isOnlineTheme(getContext())) {
                getCardTitleView().setTextColor(getContext().getResources().getColor(
                    R.color.custom_text_oline_theme_rtl_color, getContext().getTheme()));
            }
            highlightWord(getCardTitleView(),cardItem.getTitle());
        }

        if (TextUtils.isEmpty(cardItem.getDescription())) {
            getCardContentView().setVisibility(GONE);
        } else {
            getCardContentView().setVisibility(VISIBLE);
            getCardContentView().setText(cardItem.getDescription());
            if (LayoutUtils.isOnlineTheme(getContext())) {
                getCardContentView().setTextColor(getContext().getResources().getColor(
                    R.color.custom_text_oline_theme_rtl_color, getContext().getTheme()));
            }
            highlightWord(getCardContentView(),cardItem.getDescription());
        }
        // The search listener is attached only when one is set; an earlier listener on a recycled
        // text area is not cleared when none is set.
        if (mOpenSearchClickListener != null) {
            getTextParent().setOnClickListener(v -> {
                if (v != null && mOpenSearchClickListener != null) {
                    mOpenSearchClickListener.onClick(v);
                }
            });
        }
    }

    /**
     * Checks the thumbnail path when isThumb is true and the full file path otherwise; a null item
     * counts as missing.
     */
    private boolean isFileExist(ChatbotCardItem cardItem, boolean isThumb) {
        if (cardItem == null) {
            CspLog.debug(TAG, "isFileExist cardItem is null");
            return false;
        }
        return FileUtils.fileExists(isThumb ? cardItem.getSaveLocalThumbPath() : cardItem.getSaveLocalPath());
    }

    /**
     * A card counts as horizontal only when its orientation string equals "HORIZONTAL" ignoring
     * case; null, empty or any other value gives the vertical layout.
     */
    private boolean isHorizntalOrientation() {
        boolean result = false;
        if (mRcsSingleCard != null) {
            String orientation = mRcsSingleCard.getCardOrientation();
            if (!TextUtils.isEmpty(orientation) && orientation.equalsIgnoreCase("HORIZONTAL")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when a card with an image cache is bound and that cache holds a bitmap under the
     * item's thumb or full cache key.
     */
    private boolean isIconInCache(ChatbotCardItem cardItem, boolean isThumb) {
        if (cardItem == null) {
            return false;
        }
        CspLog.info(TAG, " isIconInCache isThumb=" + isThumb + "cardItem=" + cardItem.getMsgId());
        String loadCacheKey = ChatbotUtils.getCardCacheKey(cardItem, isThumb);
        Bitmap iconCache;
        if (mRcsSingleCard != null && mRcsSingleCard.getImageCache() != null) {
            iconCache = mRcsSingleCard.getImageCache().getBitmap(loadCacheKey);
        } else {
            return false;
        }
        return iconCache != null;
    }

    private boolean isLeftMedia() {
        boolean result = false;
        if (mRcsSingleCard != null) {
            String location = mRcsSingleCard.getMediaLocation();
            if (!TextUtils.isEmpty(location) && location.equalsIgnoreCase("LEFT")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when nothing is cached under the key, no download for the matching URL is running,
     * and the matching local file exists, that is, when decoding from disk is the next step.
     */
    private boolean isNeedAsyncLoadInThumbMode(ChatbotCardItem cardItem, String loadCacheKey) {
        if (mRcsSingleCard != null && cardItem != null) {
            if (mRcsSingleCard.getImageCache() != null && mRcsSingleCard.getImageCache().getBitmap(
                loadCacheKey) != null) {
                CspLog.info(TAG, " isNeedAsyncLoadInThumbMode - > find in cache. do not need to change.");
                return false;
            } else {
                // Whether the key is a thumbnail key decides both which URL is checked for a
                // running download and which local path is checked.
                boolean isPreLoadThumbNailIcon = ChatbotUtils.isThumbnailCacheKey(loadCacheKey);
                String downloadUrl = isPreLoadThumbNailIcon ? cardItem.getThumbnailDownloadUrl()
                    : cardItem.getDownloadUrl();
                if (ChatbotFileManager.getInstance().isDownLoading(downloadUrl, isPreLoadThumbNailIcon)) {
                    CspLog.info(TAG, " isNeedAsyncLoadInThumbMode - > ftMsgItem.mthumb FileIcon is downloading.");
                    return false;
                } else if (isFileExist(cardItem, isPreLoadThumbNailIcon)) {
                    CspLog.info(TAG, " isNeedAsyncLoadInThumbMode - > is download ok. need load");
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private void setAudioProgressVisible(boolean isVisible) {
        if (getAudioPlayProgress() != null) {
            getAudioPlayProgress().setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Takes milliseconds and shows whole seconds as minutes and seconds. Values under one second
     * gain 1000 before dividing, so 500 ms reads "00:01". 125000 ms gives 125 s, shown as "02:05".
     * Minutes are taken from the remainder after whole hours, so 3725000 ms also reads "02:05".
     */
    private void setDurationTime(int time) {
        if (time < 1000) {
            time += 1000;
        }
        time /= 1000;
        getDurationView().setText(String.format(Locale.ROOT, "%02d:%02d", (time % 3600) / 60, time % 60));
    }

    /**
     * The duration is worked out from the file by the item and returned through a callback, which
     * is posted to the UI handler before the text view is touched.
     */
    private void setDurationTimeByPath(ChatbotCardItem cardItem) {
        cardItem.setDurationTime(cardItem.getFileTransferType(), cardItem.getSaveLocalPath(),
            new ChatbotCardItem.TimeTaskCallback() {
                @Override
                public void callback(final int time) {
                    MainHandler.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setDurationTime(time);
                        }
                    });
                }
            });
    }

    /**
     * Clears the previous bitmap first so a recycled view does not show another card's image. It
     * then tries in order: the full icon on the item, the full icon in the cache, the thumbnail on
     * the item, the thumbnail in the cache, decoding the local full file, decoding the local
     * thumbnail, and finally only the file-type overlays.
     */
    private void setFileTransImageSrc(ChatbotCardItem cardItem) {
        CspLog.info(TAG, " setFileTransImageSrc, msgItem=" + cardItem.getMsgId());
        getFileTransImageView().setImageBitmap(null);
        CspLog.debug(TAG, "setFileTransImageSrc cardItem");
        if (cardItem.isIconNotRecycle(false)) {
            handleIcon(cardItem, false);
        } else if (isIconInCache(cardItem, false)) {
            handleIconInCache(cardItem, false);
        } else if (cardItem.isIconNotRecycle(true)) {
            handleIcon(cardItem, true);
        } else if (isIconInCache(cardItem, true)) {
            handleIconInCache(cardItem, true);
        } else if (isFileExist(cardItem, false)) {
            asyncLoadImageIcon(cardItem, false);
        } else if (isFileExist(cardItem, true)) {
            asyncLoadImageIcon(cardItem, true);
        } else {
            setFileTypeIcon(cardItem);
        }
    }

    /**
     * For image types, the placeholder icon stays only while no local file exists and no download
     * is running; a local thumbnail counts only in the CMCC build. For other types, the play
     * layout shows unless a download is running, and the audio progress is always hidden.
     */
    private void setFileTypeIcon(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            CspLog.info(TAG, " setFileTypeIcon param is error");
            return;
        }
        if (cardItem.isImageFileType()) {
            if ((FeatureFlags.isCmccVersion() && isFileExist(cardItem, true)) || isFileExist(cardItem,
                false) || ChatbotFileManager.getInstance().isDownLoading(cardItem.getDownloadUrl(), false)) {
                getImageIcon().setVisibility(GONE);
            } else {
                getImageIcon().setVisibility(VISIBLE);
            }
            setVideoLayoutVisible(false);
        } else {
            if (ChatbotFileManager.getInstance().isDownLoading(cardItem.getDownloadUrl(), false)) {
                setVideoLayoutVisible(false);
            } else {
                setVideoLayoutVisible(true);
            }
            setAudioProgressVisible(false);
        }
    }

    /**
     * Shared click handler keyed by view id: media image ids open or download the bound card's
     * file, the "more" id toggles expansion, and other ids do nothing. Because it reads
     * mRcsSingleCard at click time, it acts on whatever card is bound then.
     */
    private void setOnClickListener(View view) {
        view.setOnClickListener((View v) -> {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.left_image :
                case R.id.right_image :
                case R.id.image : {
                    handleWhenClickFile(mRcsSingleCard.getCardItem());
                    break;
                }
                case R.id.more : {
                    expandOrHideMoreView();
                    break;
                }
                default :
                    break;
            }
        });
    }

    /**
     * Long-pressing the media image opens the view's context menu and reports whether one was
     * shown.
     */
    private void setOnLongClickListener(View view) {
        view.setOnLongClickListener((View v) -> {
            if (v == null) {
                return false;
            }
            return v.showContextMenu();
        });
    }

    /**
     * Image types never show a duration. Other types use the stored duration unless it is -1; in
     * that case it is computed from the local file if present, or the duration is hidden.
     */
    private void setVideoAudioDuration(ChatbotCardItem cardItem) {
        if (cardItem == null) {
            return;
        }
        if (cardItem.isImageFileType()) {
            getDurationView().setVisibility(GONE);
        } else {
            getDurationView().setVisibility(VISIBLE);
            if (cardItem.getDurationTime() != -1) {
                setDurationTime(cardItem.getDurationTime());
            } else {
                if (new File(cardItem.getSaveLocalPath()).exists()) {
                    setDurationTimeByPath(cardItem);
                } else {
                    getDurationView().setVisibility(GONE);
                }
            }
        }
    }

    private void setVideoLayoutVisible(boolean isVisible) {
        if (getVideoLayout() != null) {
            getVideoLayout().setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * A new dialog is built only when none is showing, so repeated taps do not stack dialogs;
     * onDetachedFromWindow dismisses it.
     */
    private void showDownloadFailedDialog() {
        if (mDownFailedDialog == null || !mDownFailedDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(
                ThemeDrawableCache.getThemedResId(R.string.cannot_download_image_dialog_message));
            builder.setTitle(R.string.download_failed);
            builder.setPositiveButton(R.string.requires_sms_permissions_close_button, null);
            mDownFailedDialog = builder.create();
            mDownFailedDialog.show();
        }
    }

    /**
     * Loads or fetches the media icon for one item. A vertical card hands the job to the expand
     * view with the card's image cache.
     */
    public void asyncLoadImageIcon(ChatbotCardItem cardItem, boolean isThumb) {
        if (cardItem == null) {
            CspLog.info(TAG, "asyncLoadImageIcon -> ftMsgItem is null, return.");
            return;
        }
        if (mRcsSingleCard != null && !mRcsSingleCard.isHorizntalOrientation() && mExpandView != null) {
            mExpandView.asyncLoadImageIcon(cardItem, mRcsSingleCard.getImageCache(), cardItem.getMsgId(), isThumb);
            return;
        }
        CspLog.info(TAG, "asyncLoadImageIcon -> singleCard id = " + cardItem.getMsgId());
        String loadCacheKey = ChatbotUtils.getCardCacheKey(cardItem, isThumb);
        String path = isThumb ? cardItem.getSaveLocalThumbPath() : cardItem.getSaveLocalPath();
        final Uri fileUri;
        // A null path gives a null URI instead of throwing from new File.
        if (path != null) {
            fileUri = Uri.fromFile(new File(path));
        } else {
            fileUri = null;
        }
        CspLog.info(TAG, " asyncLoadImageIcon - > we need to async load icon, id = " + cardItem.getMsgId());
        // Decodes from disk when the file is present and idle. Otherwise, and only when RCS is
        // enabled, it may start a thumbnail download, a full-file auto download, or both in the
        // same call.
        if (isNeedAsyncLoadInThumbMode(cardItem, loadCacheKey)) {
            IconLoader.getInstance().loadIcon(loadCacheKey, path, fileUri, this);
            CspLog.info(TAG, " asyncLoadImageIcon - > we need to async load icon in Pre_ThumbNail Mode, id =" + cardItem.getMsgId());
        } else {
            if (!FeatureFlags.isRcsEnabled()) {
                return;
            }
            CspLog.info(TAG, " asyncLoadImageIcon - > status = " + cardItem.getFileStatus());
            // File status 2000 together with a thumbnail URL starts the thumbnail download under
            // the thumbnail cache key.
            if (cardItem.getFileStatus() == 2000 && !TextUtils.isEmpty(cardItem.getThumbnailDownloadUrl())) {
                CspLog.info(TAG, " asyncLoadImageIcon - > download thumb id=" + cardItem.getMsgId());
                String cacheUrl = ChatbotUtils.getCardCacheKey(cardItem, true);
                ChatbotFileManager.getInstance().downLoadFile(cacheUrl, cardItem.getThumbnailDownloadUrl(), cardItem.getSaveLocalThumbPath(),
                    RcsSingleCardView.this);
            }
            // The full file is fetched automatically only when the status is neither 2007 nor 2006
            // and the app's auto-download setting allows it; the progress bar replaces the
            // overlays straight away.
            if (cardItem.getFileStatus() != 2007 && cardItem.getFileStatus() != 2006 && LayoutUtils.isAutoDownloadAllowed(
                MmsApp.getApplication())) {
                CspLog.info(TAG, " asyncLoadImageIcon - > auto download file id=" + cardItem.getMsgId());
                String cacheUrl = ChatbotUtils.getCardCacheKey(cardItem, false);
                getDownloadProgress().setVisibility(VISIBLE);
                setVideoLayoutVisible(false);
                getImageIcon().setVisibility(GONE);
                ChatbotFileManager.getInstance().downLoadFile(cacheUrl, cardItem.getDownloadUrl(), cardItem.getSaveLocalPath(),
                    RcsSingleCardView.this);
            }
        }
    }

    /**
     * Binds without thumbnail mode; see the five-argument overload.
     */
    public void bindCardMessage(Pattern pattern, String keyWords, RcsSingleCard rcsSingleCard,
        Map<String, Boolean> expandCache) {
        bindCardMessage(pattern, keyWords, rcsSingleCard, expandCache, false);
    }

    /**
     * Empty unless the view was created with an Activity context, which the mobile-data warning
     * dialog needs.
     */
    public Optional<Activity> getActivityContext() {
        if (mContext == null) {
            return Optional.empty();
        }
        if (mContext instanceof Activity) {
            return Optional.ofNullable((Activity) mContext);
        }
        return Optional.empty();
    }

    /**
     * Download progress callback, possibly off the UI thread. The key it receives is compared with
     * the bound card's download URL, so progress is shown only for the current card's own file.
     */
    @Override
    public void getProgress(String cacheKey, final int progress) {
        if (TextUtils.isEmpty(cacheKey) || mRcsSingleCard == null || mRcsSingleCard.getCardItem() == null) {
            CspLog.info(TAG, "getProgress download Url is null");
            return;
        }
        if (!TextUtils.equals(cacheKey, mRcsSingleCard.getCardItem().getDownloadUrl())) {
            CspLog.info(TAG, "getProgress not current download url");
            return;
        }
        // The progress bar update and overlay hiding are posted to the UI handler because the
        // download manager calls this from its own thread.
        MainHandler.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getDownloadProgress() != null) {
                    getDownloadProgress().setProgress(progress);
                    getDownloadProgress().setVisibility(VISIBLE);
                } else {
                    CspLog.info(TAG, "getProgress mDownloadProgress is null");
                }
                setVideoLayoutVisible(false);
                if (getImageIcon() != null) {
                    getImageIcon().setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Completion callback. It clears the running-download mark first, then ignores results for
     * URLs that no longer belong to the bound card's thumbnail or file.
     */
    @Override
    public void onComplete(final String cacheKey, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || mRcsSingleCard == null || mRcsSingleCard.getCardItem() == null) {
            CspLog.info(TAG, "onComplete download Url is null");
            return;
        }
        final ChatbotCardItem item = mRcsSingleCard.getCardItem();
        final boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
        // The mark is removed before the URL check, so a stale completion still frees the
        // manager's entry.
        ChatbotFileManager.getInstance().removeDownloading(downloadUrl, isThumb);
        String targetUrl = isThumb ? item.getThumbnailDownloadUrl() : item.getDownloadUrl();
        if (!TextUtils.equals(downloadUrl, targetUrl)) {
            CspLog.info(TAG, "onComplete not current download url, isThumb=" + isThumb);
            return;
        }
        // The media status is stored on the work handler with 2001 for a thumbnail and 2006 for
        // the full file, keyed by the item's main download URL in both cases.
        MainHandler.getWorkHandler().post(() -> {
            item.updateCardMediaStatus(getContext(), item.getDownloadUrl(), isThumb ? 2001 : 2006);
        });
        // On the UI thread it hides the progress bar and asks IconLoader to decode the new file;
        // the bitmap comes back through onIconLoaded.
        MainHandler.getUiHandler().post(() -> {
            if (getDownloadProgress() != null) {
                getDownloadProgress().setVisibility(GONE);
            } else {
                CspLog.debug(TAG, "onComplete mDownloadProgress is null");
            }
            String fileCacheKey = cacheKey;
            String path = isThumb ? item.getSaveLocalThumbPath() : item.getSaveLocalPath();
            final Uri fileUri;
            if (path != null) {
                fileUri = Uri.fromFile(new File(path));
            } else {
                fileUri = null;
            }
            IconLoader.getInstance().loadIcon(fileCacheKey, path, fileUri, RcsSingleCardView.this);
        });
    }

    /**
     * Dismisses and drops any failure dialog so it does not outlive the window this view is
     * attached to.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDownFailedDialog != null) {
            if (mDownFailedDialog.isShowing()) {
                mDownFailedDialog.dismiss();
            }
            mDownFailedDialog = null;
        }
    }

    /**
     * Failure callback. Like onComplete, it frees the running mark, ignores other cards' URLs,
     * records a status on the work handler, and then restores the progress bar and overlays for
     * the bound item on the UI thread.
     */
    @Override
    public void onFailure(String cacheKey, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || mRcsSingleCard == null || mRcsSingleCard.getCardItem() == null) {
            CspLog.info(TAG, "onFailure download Url is null");
            return;
        }
        boolean isThumb = ChatbotUtils.isThumbnailCacheKey(cacheKey);
        ChatbotFileManager.getInstance().removeDownloading(downloadUrl, isThumb);
        final ChatbotCardItem item = mRcsSingleCard.getCardItem();
        String targetUrl = isThumb ? item.getThumbnailDownloadUrl() : item.getDownloadUrl();
        if (!TextUtils.equals(downloadUrl, targetUrl)) {
            CspLog.info(TAG, "onFailure not current download url, isThumb=" + isThumb);
            return;
        }
        MainHandler.getWorkHandler().post(() -> {
            item.updateCardMediaStatus(getContext(), item.getDownloadUrl(), isThumb ? 2001 : 2006);
        });
        MainHandler.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getDownloadProgress() != null) {
                    getDownloadProgress().setVisibility(GONE);
                } else {
                    CspLog.info(TAG, "onFailure mDownloadProgress is null");
                }
                setFileTypeIcon(mRcsSingleCard.getCardItem());
            }
        });
    }

    /**
     * Looks up every child view once; these fields are used by bindCardMessage and the click
     * handlers, so binding before inflation would fail.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDividerLayout = findViewById(R.id.mms_divider);
        mExpandButton = findViewById(R.id.control_card);
        mExpandIndicate = findViewById(R.id.indicate_card);
        mMoreLayout = findViewById(R.id.more);
        // The private overload is used here, so the "more" row gets the shared id-switch handler
        // rather than the search listener.
        setOnClickListener(mMoreLayout);
        mExpandView = findViewById(R.id.card_content);
        mCardParent = findViewById(R.id.single_card_vertical);
        inflateLeftLayout();
        inflateRightLayout();
    }

    /**
     * Bitmaps decoded outside thumb mode are stored in the card's image cache so later binds find
     * them through isIconInCache. Null bitmaps are dropped.
     */
    @Override
    public void onIconLoaded(String loadCacheKey, Bitmap bitmap, boolean isThumbMode) {
        if (bitmap == null) {
            return;
        }
        CspLog.debug(TAG, "onIconLoaded, loadCacheKey");
        if (!isThumbMode) {
            final RcsSingleCard rcsSingleCard = mRcsSingleCard;
            if (rcsSingleCard != null) {
                ChooserHost imageLoader = rcsSingleCard.getImageCache();
                if (imageLoader != null) {
                    imageLoader.putBitmap(loadCacheKey, bitmap);
                }
            }
        }
        if (mRcsSingleCard != null && mRcsSingleCard.getCardItem() != null) {
            MainHandler.getUiHandler().post(() -> {
                if (mRcsSingleCard.getCardItem() == null) {
                    CspLog.warn(TAG, " onIconLoaded -> do nothing.");
                    return;
                }
                CspLog.info(TAG, " onIconLoaded -> load thumbnail file ");
                boolean isThumb = ChatbotUtils.isThumbnailCacheKey(loadCacheKey);
                final String loadThunmabIconCacheKey =
                    ChatbotUtils.getCardCacheKey(mRcsSingleCard.getCardItem(), isThumb);
                // The bitmap is stored on the item only when its key equals the bound item's key
                // of the same kind, so a decode that finishes after the view was rebound is not
                // attached to the wrong card.
                if (TextUtils.equals(loadCacheKey, loadThunmabIconCacheKey)) {
                    if (isThumb) {
                        mRcsSingleCard.getCardItem().setThumbnailIcon(bitmap);
                    } else {
                        mRcsSingleCard.getCardItem().setFileIcon(bitmap);
                    }
                }
                // Runs the full icon resolution again rather than setting the bitmap directly,
                // which also refreshes the placeholder and play overlays.
                setFileTransImageSrc(mRcsSingleCard.getCardItem());
            });
        }
    }

    /**
     * Only schedules and cancels the long-click runnable around a press; it always returns the
     * superclass result, so touch events are not taken from the children here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                if (mLongClickRunnable != null) {
                    postDelayed(mLongClickRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            }
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL : {
                if (mLongClickRunnable != null) {
                    removeCallbacks(mLongClickRunnable);
                }
            }
            default :
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * After a normal measure of a vertical card, it records the expand view's total content height
     * once per message id, so the first measured value is kept for later layouts.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isHorizntalOrientation() && mExpandView != null && mHeightCache != null) {
            if (mRcsSingleCard == null) {
                return;
            }
            Integer height = mHeightCache.get(ChatbotUtils.getCardItemHeightKey(
                mRcsSingleCard.getMsgId(), true, 0));
            if (height == null) {
                int cardContentHeight = mExpandView.getTotalHeight();
                mHeightCache.put(ChatbotUtils.getCardItemHeightKey(mRcsSingleCard.getMsgId(), true, 0),
                    cardContentHeight);
            }
        }
    }

    /**
     * Applies the height limit to vertical cards and does nothing for horizontal ones. Builds
     * other than CMCC just expand the content and hide the toggle.
     */
    public void reSizeCardView(final Map<String, Integer> cacheHeightMap) {
        if (cacheHeightMap == null || mRcsSingleCard == null) {
            CspLog.info(TAG, "reSizeCardView but cacheHeightMap is null");
            return;
        }
        if (!isHorizntalOrientation()) {
            if (!FeatureFlags.isCmccVersion()) {
                if (!mExpandView.mIsExpand) {
                    handleVdfSingleView();
                }
                return;
            }
            // Posting to the expand view runs after its layout, so getTotalHeight reflects the
            // measured content when no height is cached yet.
            mExpandView.post(new Runnable() {
                @Override
                public void run() {
                    boolean isExpand = false;
                    if (mExpandCache != null && mExpandCache.get(String.valueOf(
                        mRcsSingleCard.getMsgId())) != null) {
                        isExpand = mExpandCache.get(String.valueOf(mRcsSingleCard.getMsgId()));
                    }
                    Integer cardContentHeight = cacheHeightMap.get(
                        ChatbotUtils.getCardItemHeightKey(mRcsSingleCard.getMsgId(), true, 0));
                    if (cardContentHeight == null) {
                        cardContentHeight = mExpandView.getTotalHeight();
                        cacheHeightMap.put(ChatbotUtils.getCardItemHeightKey(mRcsSingleCard.getMsgId(), true, 0),
                            cardContentHeight);
                    }
                    CspLog.info(TAG, "limitHeght=" + mLimitHeight + ",cardContentHeight=" + cardContentHeight);
                    // The toggle and divider appear when the content is taller than mLimitHeight
                    // or the card was left expanded. For example, with a 300 px limit, 450 px of
                    // content shows the collapsed toggle, while 200 px collapses with the divider
                    // hidden.
                    if ((cardContentHeight > mLimitHeight) || isExpand) {
                        handleNotVdfSinlgeViewExpand(isExpand);
                    } else {
                        ViewGroup.LayoutParams lyParams = mExpandView.getLayoutParams();
                        mExpandView.setHeight(0);
                        mExpandView.setExpand(false);
                        mExpandView.setLayoutParams(lyParams);
                        mDividerLayout.setVisibility(GONE);
                    }
                }
            });
        }
    }

    /**
     * Caller-owned map shared across views; it must be set before measuring for onMeasure to fill
     * it.
     */
    public void setHeightCache(Map<String, Integer> cache) {
        mHeightCache = cache;
    }

    public void setLongClickRunnable(Runnable l) {
        mLongClickRunnable = l;
    }

    /**
     * Overrides the View method without calling super, so this FrameLayout itself never receives
     * the listener. It must be set before bindCardMessage for the text area or expand view to get
     * it.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        mOpenSearchClickListener = l;
    }

    public void setSuggestionListener(RcsMaapCardMessageListItem.SuggestionClickListener suggestionListener) {
        mListener = suggestionListener;
    }

    /**
     * Shows the traffic prompt, whose positive button starts the given intent through
     * MobileWaringDialog; it does nothing without an Activity.
     */
    public void showMobileWarningDialog(Activity context, Intent intent) {
        if (context == null) {
            return;
        }
        RcsConversationUtils.showTrafficPrompt(context, new MobileWaringDialog(context, intent), false);
    }

    /**
     * Entry point for binding. It keeps the highlight settings, card and expand cache, then takes
     * the vertical route through the expand view or the horizontal route through
     * bindHorizonCardView. A null card or card item leaves the previous binding in place.
     */
    public void bindCardMessage(Pattern pattern, String keyWords, RcsSingleCard rcsSingleCard,
        Map<String, Boolean> expandCache, boolean isThumbnail) {
        if (rcsSingleCard == null || rcsSingleCard.getCardItem() == null) {
            CspLog.info(TAG, "bindCardMessage cardMessageItem is null");
            return;
        }
        mPattern = pattern;
        mKeyWords = keyWords;

        mRcsSingleCard = rcsSingleCard;
        mExpandCache = expandCache;
        // A vertical card hides both horizontal cards and passes the search listener and highlight
        // settings to the expand view before binding, so they apply to that bind.
        if (!isHorizntalOrientation()) {
            mCardParent.setVisibility(VISIBLE);
            if (LayoutUtils.isRoundCornerCard(mContext.getResources())) {
                mCardParent.setBackgroundResource(R.drawable.shape_corner_card);
            }
            mLeftCardView.setVisibility(GONE);
            mRightCardView.setVisibility(GONE);
            mExpandView.setOpenSearchListener(mOpenSearchClickListener);
            mExpandView.setHighLightWords(mPattern, mKeyWords);
            // The expand view's download request always takes the preview-activity route here,
            // whatever the build flag, while open and failure requests use the same paths as the
            // horizontal card.
            mExpandView.bindView(mRcsSingleCard.getCardItem(), new MultiCardAdapter.ClickDownloadFileListener() {
                @Override
                public void downLoadFile(ChatbotCardItem item) {
                    RcsSingleCardView.this.downLoadByCmcc(item);
                }

                @Override
                public void openLoadFile(ChatbotCardItem item) {
                    RcsSingleCardView.this.handleWhenClickFile(item);
                }

                @Override
                public void showFailedDialog() {
                    RcsSingleCardView.this.showDownloadFailedDialog();
                }
            }, mRcsSingleCard.getImageCache(), mRcsSingleCard.getMsgId(), isThumbnail);
            mExpandView.initSuggestion(mRcsSingleCard.getCardItem(), mListener, mRcsSingleCard.getTrafficType(),
                mRcsSingleCard.getContributionId(), isThumbnail);
        } else {
            bindHorizonCardView();
        }
    }

    /**
     * Starts the preview activity once the mobile data warning is accepted.
     */
    private static class MobileWaringDialog implements RcsConversationUtils.DialogClickListener {
        private Intent mIntent;

        private Activity mActivity;

        public MobileWaringDialog(Activity activity, Intent Intent) {
            mActivity = activity;
            mIntent = Intent;
        }

        @Override
        public void negativeClick() {
        }

        /**
         * Launches the stored intent from the stored activity; if no activity matches, it only
         * logs.
         */
        @Override
        public void positiveClick() {
            try {
                mActivity.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                CspLog.error(TAG, "start RcsReceivePreViewActivity error");
            }
        }
    }
}
