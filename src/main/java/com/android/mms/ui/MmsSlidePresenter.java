package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.android.mms.ui.views.MmsPopView;
import com.android.mms.util.ItemLoadedCallback;
import com.android.mms.util.ItemLoader;

import model.MediaPart;
import model.RecipientsTitle;
import model.Slideshow;

/**
 * Shows one part of a multimedia message in a message bubble (an MmsPopView): a GIF plays at
 * once, a picture or a video is shown by its thumbnail, which the callback receives once it has
 * been loaded. The other parts need no loading and count as shown at once.
 */
public class MmsSlidePresenter extends SlidePresenter {
    public MmsSlidePresenter(Context context, MmsPopView view, Slideshow slideshow) {
        super(context, view, slideshow);
    }

    @Override
    public void presentCurrentSlide(ItemLoadedCallback callback, int duration) {
        present(callback, slideModel);
    }

    @Override
    public void onSelectionChanged(ItemLoadedCallback callback, MediaPart media) {
        slideModel = media;
        if (view instanceof MmsPopView) {
            load(context, (MmsPopView) view, media, callback);
        }
    }

    @Override
    public void onModelChanged(RecipientsTitle model, boolean dataChanged) {
        if (dataChanged && view instanceof MmsPopView) {
            ((MmsPopView) view).onContentUpdated();
        }
    }

    /**
     * Loads the part into the bubble. GIFs go to the bubble directly; pictures and videos load
     * their thumbnail and report it to the callback (the view's own when the callback is null).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(Context context, MmsPopView view, MediaPart part, ItemLoadedCallback callback) {
        if (view == null || part == null) {
            return;
        }
        view.onMediaUpdated(part.getUri(), part.getSrc(), part.getExtras());
        Uri uri = part.getUri();
        if (part.isImage() && "image/gif".equalsIgnoreCase(part.getContentType())) {
            view.onGifLoaded(part.getSrc(), uri);
            return;
        }
        if ((part.isImage() || part.isVideo()) && uri != null) {
            ItemLoader loader = MmsApp.getApplication() != null ? MmsApp.getApplication().getThumbnailManager() : null;
            ItemLoadedCallback<ItemLoader.LoadedItem> target = callback != null ? callback
                    : (ItemLoadedCallback<ItemLoader.LoadedItem>) (item, error) -> {
                        if (item == null) {
                            return;
                        }
                        if (item.isSuccess()) {
                            view.showLoaded(part.getSrc(), item.getData());
                        } else {
                            view.showLoadError(part.getSrc(), item.getData());
                        }
                    };
            if (loader != null) {
                loader.getThumbnail(uri, part.isVideo(), target);
            }
            return;
        }
        view.setContentLoaded(true);
    }
}
