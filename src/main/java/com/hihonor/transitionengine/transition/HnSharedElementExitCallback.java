/*
 * Runs on the exiting side of a shared-element transition, packing each captured element into a
 * Bundle with its screen bounds plus either a root background bitmap or the framework snapshot and
 * TextView text settings. onMapSharedElements collects the mapped views, and capturing the element
 * named transition_root uses them: every other collected view is hidden while the root is drawn,
 * so the bitmap shows only the background, and their alphas are restored afterwards. The
 * collection is cleared at each root capture, so it holds only views mapped since the previous
 * one. A transition listener, when set, receives the main view's position.
 */
package com.hihonor.transitionengine.transition;

import android.annotation.SuppressLint;
import android.app.SharedElementCallback;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import listener.HnTransitionListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("LongLogTag")
class HnSharedElementExitCallback extends SharedElementCallback {
    /**
     * 转场过程中，其它View透明处理
     */
    private final Map<View, Float> originalAlphas = new ArrayMap<>();

    /**
     * Keyed by transition name, so remapping a name replaces its earlier view.
     */
    private final Map<String, View> sharedElementViews = new ArrayMap<>();

    @Nullable
    private HnTransitionListener hnTransitionListener;

    public HnSharedElementExitCallback() {
    }

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix,
        RectF screenBounds) {
        Bundle info = new Bundle();
        Log.d("HnSharedElementExitCallback", "onSharedElementStart: " + sharedElement);
        // 存共享元素的起始位置
        info.putParcelable("honor.start_position", new RectF(screenBounds));
        if (TextUtils.equals("transition_root", sharedElement.getTransitionName())) {
            info.putBoolean("honor.is_transition_root", true);
            // 特殊处理Root，以便显示正确的背景
            // 绘制View之前屏蔽其它View显示
            originalAlphas.clear();
            Iterator<Map.Entry<String, View>> it = sharedElementViews.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, View> entry = it.next();
                // The root itself keeps its alpha; every other collected view has its alpha saved
                // and then set to 0.
                if (sharedElement != entry.getValue()) {
                    originalAlphas.put(entry.getValue(), entry.getValue().getAlpha());
                    entry.getValue().setAlpha(0);
                }
            }
            // 清空，以便新一轮的sharedElementViews
            sharedElementViews.clear();
            // 绘制
            Parcelable bitmap = super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
            // Only a Bitmap result is stored; any other snapshot leaves the root bitmap entry
            // absent, which the enter side turns into a null background bitmap.
            if (bitmap instanceof Bitmap) {
                info.putParcelable("honor.root_bitmap", bitmap);
            }

            // 恢复其它View的透明度
            for (Map.Entry<View, Float> entry : originalAlphas.entrySet()) {
                entry.getKey().setAlpha(entry.getValue());
            }
            originalAlphas.clear();
        } else {
            if (sharedElement instanceof TextView) {
                // 存Textview的一些属性
                info.putFloat("honor.textview_textsize", ((TextView) sharedElement).getTextSize());
                info.putInt("honor.textview_gravity", ((TextView) sharedElement).getGravity());
                info.putInt("honor.textview_textcolor", ((TextView) sharedElement).getCurrentTextColor());
            }
            // The framework snapshot is kept under the original-data entry so the enter side can
            // rebuild a similar view from it.
            info.putParcelable("honor.original_data", super.onCaptureSharedElementSnapshot(sharedElement,
                viewToGlobalMatrix,
                screenBounds));
        }
        return info;
    }

    /**
     * Forwards the position to the listener and does nothing while no listener is set.
     */
    @Keep
    public void onMainTransitionViewReady(RectF pos) {
        if (hnTransitionListener != null) {
            hnTransitionListener.onMainViewPositioned(pos);
        }
    }

    @Keep
    public void setHnTransitionListener(HnTransitionListener thiz) {
        hnTransitionListener = thiz;
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        super.onMapSharedElements(names, sharedElements);
        Log.d("HnSharedElementExitCallback", "onMapSharedElements: " + names);
        sharedElementViews.putAll(sharedElements);
    }

    @Override
    public void onSharedElementsArrived(List<String> sharedElementNames, List<View> sharedElements,
        OnSharedElementsReadyListener listener) {
        super.onSharedElementsArrived(sharedElementNames, sharedElements, listener);
    }

}
