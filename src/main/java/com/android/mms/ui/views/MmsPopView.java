package com.android.mms.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageSlideView;
import com.android.mms.ui.MmsSlidePresenter;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.DoubleTapClickListener;
import com.hihonor.mms.ui.SpandTextView;
import com.hihonor.mms.util.CommonGatherLinks;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ConversationEntry;
import model.MediaPart;
import model.Slideshow;

/**
 * The bubble of a multimedia message (or of one part of it): the subclasses show a single
 * picture or video, a picture with text, or text only. The bubble binds a message, loads the
 * picture, video thumbnail or GIF of its first visual part off the main thread, and hands the
 * result to the subclass's callbacks.
 *
 * <p>Two callback families exist, as the subclasses come from two generations of the bubble:
 * bindMessage/onImageLoaded/onVideoThumbnailLoaded/onGifLoaded/onClickContent and
 * bind/setImage/setVideoThumbnail/setGifImage/onPopViewClick. The first family calls the second
 * by default, so a subclass overrides whichever it uses.
 */
public class MmsPopView extends LinearLayout implements MessageSlideView {
    /** Whether the list shows the bubble in its forward preview or in edit mode. */
    public interface EditModeChecker {
        boolean isInForwardPreview();

        boolean isInEditMode();
    }

    /** Whether the list is selecting messages: then taps select, they open nothing. */
    public interface PopViewListener {
        boolean isSelectionMode();
    }

    /** A tap on (or an update of) a slide of the message. */
    public interface SlideClickListener {
        void onSlideClick(MessageItem messageItem);
    }

    /** The picture of the bubble is shown (its size is known now). */
    public interface ImageReadyListener {
        void onImageReady();
    }

    private static final String TAG = "MmsPopView";

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The message shown (the same object as messageItem; both names are in use). */
    protected MessageItem message;

    protected MessageItem messageItem;

    /** The kind of bubble (1002 single picture, 1004 text, 1005 picture with text). */
    protected int viewType;

    protected EditModeChecker editModeChecker;

    protected PopViewListener popViewListener;

    protected HwCustMmsPopView custPopView;

    protected SlideClickListener slideClickListener;

    protected ImageReadyListener imageReadyListener;

    private MediaPart slide;

    private boolean contentLoaded;

    private BackgroundTaskRunner asyncDialog;

    private DoubleTapClickListener.DoubleTapCallback doubleTapCallback;

    public MmsPopView(Context context) {
        this(context, null);
    }

    public MmsPopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MmsPopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Object cust = HwCustUtils.createObj(HwCustMmsPopView.class);
        custPopView = cust instanceof HwCustMmsPopView ? (HwCustMmsPopView) cust : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(view -> {
            if (popViewListener != null && popViewListener.isSelectionMode()) {
                return;
            }
            onClickContent(view);
        });
    }

    // ------------------------------------------------------------------ listeners

    public void setEditModeChecker(EditModeChecker checker) {
        editModeChecker = checker;
    }

    public void setPopViewListener(PopViewListener listener) {
        popViewListener = listener;
    }

    public void setSlideClickListener(SlideClickListener listener) {
        slideClickListener = listener;
    }

    public void setImageReadyListener(ImageReadyListener listener) {
        imageReadyListener = listener;
    }

    public void setDoubleTapCallback(DoubleTapClickListener.DoubleTapCallback callback) {
        doubleTapCallback = callback;
    }

    public void setCustPopView(HwCustMmsPopView cust) {
        custPopView = cust;
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }

    public int getViewType() {
        return viewType;
    }

    // ------------------------------------------------------------------ binding

    /** Shows the message: the subclass lays out its views, then the visual part is loaded. */
    public void bindMessage(MessageItem item) {
        message = item;
        messageItem = item;
        slide = null;
        contentLoaded = false;
        initMmsViewWidth();
        loadContent(item);
    }

    /** The other name of {@link #bindMessage}. */
    public void bind(MessageItem item) {
        bindMessage(item);
    }

    /** Shows one part of the message (one slide of a rendered multi-slide message). */
    public void bindData(MessageItem item, MediaPart part) {
        bindSlideForRendering(item, part);
    }

    /**
     * Binds one part of the message. A customization that renders slides presents the part
     * itself; otherwise the part is loaded here.
     */
    protected void bindSlideForRendering(MessageItem item, MediaPart part) {
        message = item;
        messageItem = item;
        slide = part;
        contentLoaded = false;
        if (custPopView != null && custPopView.getSupportMmsRenderingSlide() && doubleTapCallback != null) {
            custPopView.bind(this, item, part, doubleTapCallback);
            custPopView.setBackgroundResource();
            return;
        }
        post(() -> {
            if (messageItem == item && slide == part) {
                MmsSlidePresenter.load(getContext(), this, part, null);
            }
        });
    }

    /** The first picture or video of the message, read off the main thread when not loaded yet. */
    private void loadContent(MessageItem item) {
        if (item == null || item.isSms()) {
            return;
        }
        Slideshow loaded = item.mSlideshow;
        if (loaded != null) {
            post(() -> showFirstPart(item, loaded));
            return;
        }
        LOADER.execute(() -> {
            Slideshow slideshow;
            try {
                slideshow = item.getSlideshow();
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to read slideshow", e);
                slideshow = null;
            }
            Slideshow result = slideshow;
            mainHandler.post(() -> showFirstPart(item, result));
        });
    }

    private void showFirstPart(MessageItem item, Slideshow slideshow) {
        if (item != messageItem) {
            return;
        }
        if (slideshow == null) {
            showLoadError(null, null);
            return;
        }
        MediaPart part = firstVisualPart(slideshow);
        if (part == null) {
            setContentLoaded(true);
            return;
        }
        slide = part;
        MmsSlidePresenter.load(getContext(), this, part, null);
    }

    private static MediaPart firstVisualPart(Slideshow slideshow) {
        for (ConversationEntry entry : slideshow) {
            if (entry.hasPicture()) {
                return entry.getPictureSlide();
            }
            if (entry.hasVideo()) {
                return entry.getVideoSlide();
            }
        }
        return null;
    }

    /** The media shown changes: the old content is let go. */
    public void onMediaUpdated(Uri uri, String src, Map<String, ?> extras) {
    }

    /** The model of the message changed. */
    public void onContentUpdated() {
    }

    /** Shows the loaded thumbnail, of a video when the part shown is one. */
    public void showLoaded(String src, Bitmap bitmap) {
        if (slide != null && slide.isVideo()) {
            onVideoThumbnailLoaded(src, bitmap);
        } else {
            onImageLoaded(src, bitmap);
        }
    }

    /** The thumbnail could not be loaded: what there is (maybe nothing) is shown. */
    public void showLoadError(String src, Bitmap bitmap) {
        showLoaded(src, bitmap);
        if (bitmap == null) {
            setContentLoaded(false);
        }
    }

    public void onImageLoaded(String src, Bitmap bitmap) {
        setImage(src, bitmap);
        setContentLoaded(bitmap != null);
    }

    public void onVideoThumbnailLoaded(String src, Bitmap bitmap) {
        setVideoThumbnail(src, bitmap);
        setContentLoaded(bitmap != null);
    }

    /** Plays the GIF; false when it cannot be shown. */
    public boolean onGifLoaded(String src, Uri uri) {
        boolean shown = setGifImage(src, uri);
        setContentLoaded(shown);
        return shown;
    }

    public void setImage(String src, Bitmap bitmap) {
    }

    public void setVideoThumbnail(String src, Bitmap bitmap) {
    }

    public boolean setGifImage(String src, Uri uri) {
        return false;
    }

    // ------------------------------------------------------------------ clicks

    /** A tap on the bubble. */
    public void onClickContent(View view) {
        onPopViewClick(view);
    }

    /** The other name of {@link #onClickContent}. */
    public void onPopViewClick(View view) {
        if (slideClickListener != null && messageItem != null) {
            slideClickListener.onSlideClick(messageItem);
        }
    }

    // ------------------------------------------------------------------ state and views

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    public void setContentLoaded(boolean loaded) {
        contentLoaded = loaded;
    }

    /** Clears what the bubble showed of a message before. */
    public void resetViews() {
        contentLoaded = false;
    }

    @Override
    public void reset() {
        resetViews();
        resetImageView();
    }

    /** The bubble takes its widest size again; the picture narrows it once loaded. */
    public void initMmsViewWidth() {
        setMinimumWidth(0);
    }

    /** Clears and hides the picture of the bubble. */
    public void resetImageView() {
        View image = findViewById(R.id.image_view);
        if (image instanceof ImageView) {
            ((ImageView) image).setImageBitmap(null);
        }
        setImageVisible(false);
    }

    public void setImageVisible(boolean visible) {
        View image = findViewById(R.id.image_view);
        if (image != null) {
            image.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Subject and text of the message, each hidden when empty; the text gets its links. */
    public void bindTextViews(SpandTextView subjectView, SpandTextView textView, MessageItem item) {
        if (item == null) {
            return;
        }
        if (subjectView != null) {
            subjectView.resetSpanList();
            if (TextUtils.isEmpty(item.mSubject)) {
                subjectView.setVisibility(View.GONE);
            } else {
                subjectView.setText(item.mSubject);
                subjectView.setVisibility(View.VISIBLE);
            }
        }
        if (textView != null) {
            textView.resetSpanList();
            String body = item.mBody;
            if (TextUtils.isEmpty(body)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(body, CommonGatherLinks.getTextSpans(item.mAddrPosInBody, item.mDatePosInBody,
                        item.mRiskUrlPosInBody, body, item.mDate));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The other name of {@link #bindTextViews}. */
    public void bindSubjectAndText(SpandTextView subjectView, SpandTextView textView, MessageItem item) {
        bindTextViews(subjectView, textView, item);
    }

    /** The warning under a text that holds risky links, shown when there are some. */
    public void bindRiskUrl(HwTextView riskUrlTips, int[] riskUrlPositions) {
        if (riskUrlTips == null) {
            return;
        }
        boolean hasRisk = riskUrlPositions != null && riskUrlPositions.length > 0;
        if (hasRisk) {
            riskUrlTips.setText(R.string.risk_url_notice);
        }
        riskUrlTips.setVisibility(hasRisk ? View.VISIBLE : View.GONE);
    }

    /** The other name of {@link #bindRiskUrl}. */
    public void showRiskUrlTips(HwTextView riskUrlTips, int[] riskUrlPositions) {
        bindRiskUrl(riskUrlTips, riskUrlPositions);
    }

    /** The risk check of the links finished: the warning is shown again. */
    public void refreshRiskUrlTips() {
    }

    /** A subject line follows the layout direction, so it reads right to left in RTL languages. */
    protected void setSubjectLineToRtl(SpandTextView subjectView) {
        if (subjectView != null && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            subjectView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
    }

    /** In selection mode taps on the text go to the list, the links do nothing. */
    public void setSpandTextViewIsClickIntercepted(boolean isClickIntercepted) {
    }

    /** A rounded colour background for picture bubbles. */
    public Drawable getColorBackground(int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getContext().getColor(colorRes));
        drawable.setCornerRadius(MmsPlatformUtil.bubbleRadius);
        return drawable;
    }

    /** The runner of the slideshow's loading dialog, on the activity that shows the bubble. */
    protected BackgroundTaskRunner getAsyncDialog() {
        if (asyncDialog == null) {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                asyncDialog = new BackgroundTaskRunner(activity);
            }
        }
        return asyncDialog;
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
