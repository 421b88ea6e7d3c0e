/*
 * Handles the entering side of an activity shared-element transition, turning the bundles packed
 * by the exit callback back into views and passing a background bitmap and positions to
 * SharedTransition. onCreateSnapshotView makes the root entry an empty marker view and sends its
 * cropped bitmap to updateBackground, while other entries are rebuilt from their original snapshot
 * and tagged with their bundle. onSharedElementStart moves those tags onto the real shared
 * elements, and onRejectSharedElements draws elements that found no target from their start
 * position. isNeedAddBackground gates every background step.
 */
package com.hihonor.transitionengine.transition;

import android.annotation.SuppressLint;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import res.ResourceIds;

import java.util.List;
import java.util.Map;

/**
 * 目标Activity回调，用于辅助处理进入过渡
 *
 */
@SuppressLint("LongLogTag")
class HnSharedElementEnterCallback extends SharedElementCallback {
    private final Matrix matrix = new Matrix();

    /**
     * When false, the root entry yields a bare untagged view and neither the background nor reject
     * snapshots are drawn.
     */
    private boolean isNeedAddBackground = true;

    private String mainTransitionName;

    /**
     * Global rectangle of the main shared element, null until onMapSharedElements finds a view
     * mapped under mainTransitionName.
     */
    private RectF mainTransitionViewPos;

    private final SharedTransition sharedTransition;

    public HnSharedElementEnterCallback(SharedTransition transition) {
        this.sharedTransition = transition;
    }

    /**
     * Crops fully transparent bottom rows, judged only by the alpha of column 0; a hardware or
     * immutable input is copied and recycled, and a cropped input is recycled too, so callers must
     * use only the returned bitmap afterwards.
     */
    @Nullable
    private static Bitmap trimTransparentBottom(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // 硬件位图或不可变位图先复制为可变的 ARGB_8888 位图
        if (bitmap.getConfig() == Bitmap.Config.HARDWARE || !bitmap.isMutable()) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = copy;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int bottom = height - 1;
        // 最后一行不透明，无需裁剪
        if (Color.alpha(bitmap.getPixel(0, bottom)) != 0) {
            return bitmap;
        }
        // 二分法，沿第一列查找底部透明区域的上边界
        int top = 0;
        // Assumes opaque rows above transparent rows in column 0; when the loop ends, top is the
        // first transparent row, which equals the opaque height. Example: height 10 with rows 0 to
        // 6 opaque probes middles 4, 7, 5 and 6, leaving top at 7, so a 7-row bitmap is kept.
        while (top <= bottom) {
            int middle = (top + bottom) / 2;
            if (Color.alpha(bitmap.getPixel(0, middle)) != 0) {
                top = middle + 1;
            } else {
                bottom = middle - 1;
            }
        }

        // A top of 0 means even row 0 is transparent, and a zero-height crop cannot be made, so
        // the uncropped bitmap is returned.
        if (top <= 0) {
            Log.w("HnSharedElementEnterCallback", "real height of the Bitmap is not what we expected");
            return bitmap;
        }

        // 裁剪去除透明区域
        Log.i("HnSharedElementEnterCallback",
            // 原height, 不透明部分的height
            "notification background need clip, height = " + height + ", real height = " + top);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, top);
        bitmap.recycle();
        return newBitmap;
    }

    /**
     * Reads the start rectangle stored in a view's share-element tag; null for a null view, a
     * non-Bundle tag such as the root marker string, or a bundle without that entry.
     */
    @Nullable
    public static RectF getPosition(View view) {
        if (view == null) {
            return null;
        }
        Object info = view.getTag(ResourceIds.share_element_info);
        if (info instanceof Bundle) {
            return ((Bundle) info).getParcelable("honor.start_position");
        }
        return null;
    }

    @Keep
    public RectF getMainTransitionViewPos() {
        return mainTransitionViewPos;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        // An empty view with bundle tag will be used as a notification
        View view = new View(context);
        // A snapshot that is not a Bundle skips both branches and is only stored as the tag of an
        // empty view.
        if (snapshot instanceof Bundle) {
            Bundle bundle = (Bundle) snapshot;
            if (bundle.getBoolean("honor.is_transition_root", false)) {
                if (!isNeedAddBackground) {
                    Log.i("HnSharedElementEnterCallback", "onCreateSnapshotView is not add background.");
                    return view;
                }
                // The root bitmap is cropped before use so its transparent bottom rows do not
                // become part of the background; a missing bitmap stays null through the crop.
                Bitmap bitmap = trimTransparentBottom(bundle.getParcelable("honor.root_bitmap"));
                RectF pos = bundle.getParcelable("honor.start_position");
                sharedTransition.updateBackground(bitmap, pos);
                // Use tag to notify others this view is a notification
                Log.i("HnSharedElementEnterCallback", "get info for background. " + view);
                view.setTag(ResourceIds.share_element_info, "honor.is_transition_root");
                return view;
            } else {
                // Replaying the exit side's own snapshot through the framework default recreates a
                // view resembling the source element; without that entry the empty view is used
                // instead.
                Parcelable originalData = bundle.getParcelable("honor.original_data");
                if (originalData != null) {
                    // Replace snapshot with original data, in order to generate a similar view
                    view = super.onCreateSnapshotView(context, originalData);
                }
            }
        }
        // Record information for later use
        view.setTag(ResourceIds.share_element_info, snapshot);
        return view;
    }

    /**
     * Finds the view mapped under mainTransitionName and maps its local bounds to screen
     * coordinates. Example: a 200x100 view with no scale at global offset (50, 300) gives (50,
     * 300, 250, 400). Only the first matching key is used.
     */
    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        if (!TextUtils.isEmpty(mainTransitionName)) {
            for (Map.Entry<String, View> entry : sharedElements.entrySet()) {
                if (TextUtils.equals(entry.getKey(), mainTransitionName)) {
                    View v = entry.getValue();
                    mainTransitionViewPos = new RectF(0, 0, v.getWidth(), v.getHeight());
                    this.matrix.reset();
                    v.transformMatrixToGlobal(matrix);
                    matrix.mapRect(mainTransitionViewPos);
                    Log.i("HnSharedElementEnterCallback",
                        "find main transition view: " + v + "\n" + "position: " + mainTransitionViewPos);
                    break;
                }
            }
        }
        super.onMapSharedElements(names, sharedElements);
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements,
        List<View> sharedElementParageViews) {
        Log.d("HnSharedElementEnterCallback", "onSharedElementStart: " + sharedElementNames);
        if (sharedElements == null || sharedElementParageViews == null) {
            return;
        }
        // Pairs are taken by index up to the shorter list, and the first null in either list ends
        // the transfer for all later pairs.
        for (int i = 0; i < sharedElements.size() && i < sharedElementParageViews.size(); i++) {
            View enterView = sharedElements.get(i);
            View exitView = sharedElementParageViews.get(i);
            if (enterView == null || exitView == null) {
                break;
            }
            // 把快照View上记录的信息转移到共享元素上，并清空快照View上的记录
            enterView.setTag(ResourceIds.share_element_info, exitView.getTag(ResourceIds.share_element_info));
            exitView.setTag(ResourceIds.share_element_info, null);
        }
        // 进入过渡，添加背景。
        if (!sharedElements.isEmpty() && isNeedAddBackground) {
            sharedTransition.addNotificationBackground();
        }
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementParageViews);
    }

    @Override
    public void onRejectSharedElements(List<View> rejectedSharedElements) {
        Log.d("HnSharedElementEnterCallback", "onRejectSharedElements, size = " + rejectedSharedElements.size());
        for (int i = 0; i < rejectedSharedElements.size(); ++i) {
            View view = rejectedSharedElements.get(i);
            if (view != null) {
                // Use tag to figure out if this view is a notification
                Object info = view.getTag(ResourceIds.share_element_info);
                // The root marker carries no bundle and stands for the background, so it is never
                // drawn as a rejected element.
                if (info instanceof String
                    && TextUtils.equals((String) info, "honor.is_transition_root")) {
                    continue;
                }
                // Get original position of the view and manually draw a shot here
                RectF pos = getPosition(view);
                if (pos != null && isNeedAddBackground) {
                    sharedTransition.drawRejectSnapshot(view, pos);
                }
            }
        }
    }

    public void setIsNeedAddBackground(boolean isNeedAddBackground) {
        this.isNeedAddBackground = isNeedAddBackground;
    }

    /**
     * Must be set before the framework maps shared elements, or no main position is recorded.
     */
    public void setMainTransitionName(String name) {
        mainTransitionName = name;
    }
}
