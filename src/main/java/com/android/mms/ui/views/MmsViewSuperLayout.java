package com.android.mms.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.ui.MessageItem;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.mms.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ConversationEntry;
import model.MediaPart;
import model.PictureSlideModel;
import model.Slideshow;

/**
 * The slides of a multimedia message in its bubble: a picture for each picture slide, the name
 * of each other media. The slides are read off the main thread.
 */
public class MmsViewSuperLayout extends LinearLayout {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** Told when the pictures of the message are shown. */
    public interface OnLoadImageCompleteListener {
        void onLoadImageComplete(MessageItem item);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final HwCustMmsSuperViewLayout custLayout;

    private OnLoadImageCompleteListener loadImageCompleteListener;

    private boolean notNeedSetViewMinSize;

    private MessageItem boundItem;

    private OnClickListener slideClickListener;

    public MmsViewSuperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Object cust = HwCustUtils.createObj(HwCustMmsSuperViewLayout.class);
        custLayout = cust instanceof HwCustMmsSuperViewLayout ? (HwCustMmsSuperViewLayout) cust
                : new HwCustMmsSuperViewLayout();
    }

    public void setOnLoadImageComplete(OnLoadImageCompleteListener listener) {
        loadImageCompleteListener = listener;
    }

    /** Told when the slides, or one of their pictures, are tapped. */
    public void setOnSlideClickListener(OnClickListener listener) {
        slideClickListener = listener;
        setOnClickListener(listener);
    }

    /** The layout keeps the size of its slides rather than a minimum one. */
    public void setIsNotNeedSetViewMinSize(boolean notNeed) {
        notNeedSetViewMinSize = notNeed;
    }

    /** Shows the slides of the message. */
    public void bindMessageItem(MessageItem item) {
        boundItem = item;
        removeAllViews();
        if (item == null) {
            return;
        }
        if (!notNeedSetViewMinSize) {
            int min = getResources().getDimensionPixelSize(R.dimen.mms_slide_min_size);
            setMinimumWidth(min);
            setMinimumHeight(min);
        }
        if (custLayout.addChildViewByFlag(this, item)) {
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.mms_slide_image_size);
        LOADER.execute(() -> {
            Slideshow slideshow = item.getSlideshow();
            mainHandler.post(() -> showSlides(item, slideshow, size));
        });
    }

    private void showSlides(MessageItem item, Slideshow slideshow, int size) {
        if (item != boundItem || slideshow == null) {
            return;
        }
        for (ConversationEntry slide : slideshow) {
            for (MediaPart part : slide) {
                if (part.isText()) {
                    continue;
                }
                if (part instanceof PictureSlideModel) {
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setContentDescription(part.getDisplayName());
                    image.setOnClickListener(slideClickListener);
                    addView(image, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
                    LOADER.execute(() -> {
                        Bitmap bitmap = ((PictureSlideModel) part).getBitmap(size, size);
                        mainHandler.post(() -> {
                            if (bitmap != null) {
                                image.setImageBitmap(bitmap);
                            } else {
                                image.setImageResource(R.drawable.ic_missing_thumbnail_picture);
                            }
                        });
                    });
                } else {
                    TextView name = new TextView(getContext());
                    name.setText(part.getDisplayName() != null ? part.getDisplayName() : part.getContentType());
                    addView(name);
                }
            }
        }
        LOADER.execute(() -> mainHandler.post(() -> {
            if (item == boundItem && loadImageCompleteListener != null) {
                loadImageCompleteListener.onLoadImageComplete(item);
            }
        }));
    }
}
