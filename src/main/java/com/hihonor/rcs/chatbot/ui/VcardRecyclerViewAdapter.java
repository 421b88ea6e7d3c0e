/*
 * Shows the contact entries of a vCard slide as rows of icon, name and number, limited to three
 * rows until the adapter is expanded. Each row takes its name and number from an RcsVcardItemInfo
 * and its icon from the shared BitmapCache. On a cache miss, the icon is decoded on the worker
 * handler, stored in the cache and then applied on the main handler. The icon view's tag holds the
 * current item key, which keeps a late icon from landing on a view that has been rebound since. A
 * holder's maximum text width and text colour are fixed when the holder is created.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MessagingManager;
import com.hihonor.rcs.chatbot.entitiy.RcsVcardItemInfo;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import app.file.DimensionUtils;
import fileloader.BitmapCache;
import model.TextSlideModel;

import java.util.List;
import java.util.Optional;

public class VcardRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final int DEFALUT_VCARD_SIZE = 3;
    private static final String TAG = "VcardListAdapter";
    private Context mContext = null;
    private List<RcsVcardItemInfo> mRcsVcardItems = null;
    private boolean mIsExpand = false;
    private BitmapCache mCache;
    private int mMaxWidth = 0;
    private int mTextColor = 0;

    /**
     * If context, slide or cache is null, the fields stay unset and mRcsVcardItems stays null, so
     * getItemCount reports 0 and no row is ever bound.
     */
    public VcardRecyclerViewAdapter(Context context, TextSlideModel slide, BitmapCache cache, int maxWidth, int textColor) {
        if (context == null || slide == null || cache == null) {
            CspLog.i(TAG, "VcardListAdapter init param error");
            return;
        }
        mContext = context;
        mRcsVcardItems = slide.getVcardItems();
        mCache = cache;
        mMaxWidth = maxWidth;
        mTextColor = textColor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View recycleitem = inflater.inflate(R.layout.rcs_vcard_info_item, parent, false);
        return new VcardNodeHolder(recycleitem, mMaxWidth, mTextColor);
    }

    @Override
    public int getItemCount() {
        if (mRcsVcardItems == null) {
            return 0;
        }

        // Example: with 5 items the count is 3 while collapsed and 5 once mIsExpand is true; lists
        // of 3 or fewer items are shown in full either way.
        if (mRcsVcardItems.size() > DEFALUT_VCARD_SIZE && !mIsExpand) {
            return DEFALUT_VCARD_SIZE;
        }

        return mRcsVcardItems.size();
    }

    static class VcardNodeHolder extends RecyclerView.ViewHolder {
        HwImageView mIconView;
        HwTextView mNameView;
        HwTextView mNumberView;

        public VcardNodeHolder(@NonNull View itemView, int maxWidth, int textColor) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.vcard_attach_image);
            mNameView = itemView.findViewById(R.id.vcard_attach_name);
            mNumberView = itemView.findViewById(R.id.vcard_attach_number);
            // Width and colour are applied here and not on bind, so a holder keeps the values the
            // adapter was constructed with.
            mNameView.setMaxWidth(maxWidth);
            mNumberView.setMaxWidth(maxWidth);
            mNameView.setTextColor(textColor);
            mNumberView.setTextColor(textColor);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof VcardNodeHolder)) {
            CspLog.r(TAG, "holder is not instance.");
            return;
        }
        // A missing item, including a null entry in the list, leaves the row as it was.
        RcsVcardItemInfo itemInfo = getItem(position).orElse(null);
        if (itemInfo == null) {
            return;
        }
        VcardNodeHolder hd = (VcardNodeHolder) holder;
        hd.mNameView.setText(itemInfo.getName());
        hd.mNumberView.setText(itemInfo.getNumber());
        // The same item key serves as the cache key and as the view tag.
        Bitmap iconBitmap = mCache.get(itemInfo.getKey(position));
        if (iconBitmap != null) {
            hd.mIconView.setTag(itemInfo.getKey(position));
            hd.mIconView.setImageBitmap(iconBitmap);
        } else {
            // Clearing the image first keeps a reused view from showing the previous row's icon
            // while the new one loads; the tag is set before the load starts so the main-thread
            // check can match it.
            hd.mIconView.setImageDrawable(null);
            hd.mIconView.setTag(itemInfo.getKey(position));
            asyncLoadIcon(hd.mIconView, itemInfo, position);
        }
    }

    /**
     * Empty for a null or empty list, a position past the end, or a null entry at that position.
     */
    private Optional<RcsVcardItemInfo> getItem(int position) {
        if (mRcsVcardItems == null
                || mRcsVcardItems.size() == 0
                || position >= mRcsVcardItems.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mRcsVcardItems.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    /**
     * Only stores the flag; getItemCount reflects it the next time the list asks for its size, so
     * the row count changes only after the list is refreshed.
     */
    public void setExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }

    /**
     * Decoding runs on the worker handler, away from the main thread. The bitmap goes into the
     * cache before the post to the main thread, so a later bind with the same key finds it there.
     * A null decode does nothing, leaving the icon empty until a later bind tries again.
     */
    private void asyncLoadIcon(final HwImageView imageView,
                               final RcsVcardItemInfo item, final int pos) {
        MainHandler.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap iconBitmap = MessagingManager.decodeBitmap(
                        DimensionUtils.resolveDrawable(item.getVcardItemDrawable()));
                if (iconBitmap != null) {
                    CspLog.i(TAG, "addBitMap to cache");
                    mCache.put(item.getKey(pos), iconBitmap);
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only set the icon if the view has not been rebound to another item
                            if (imageView.getTag() != null && imageView.getTag().equals(item.getKey(pos))) {
                                CspLog.i(TAG, "setImageBitmap");
                                imageView.setImageBitmap(iconBitmap);
                            }
                        }
                    });
                }
            }
        });

    }
}
