/*
 * Provides a Window with no real surface: its decor view is whichever view setRootView supplied,
 * and it reports itself as a scene-transition window. The constructor requests the no-title and
 * activity-transition features, and almost every other Window operation is overridden to do
 * nothing or return a fixed 0, false or null, so callers that query it get neutral answers instead
 * of window behaviour.
 */
package com.hihonor.transitionengine.transition;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.InputQueue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WindowAdapt extends Window {
    private View rootView;

    public WindowAdapt(Context context) {
        super(context);
        requestFeature(Window.FEATURE_NO_TITLE);
        // Turning on FEATURE_ACTIVITY_TRANSITIONS makes hasFeature report it, which the framework
        // checks before setting up scene transitions.
        requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * 返回设置的根View
     *
     * @return decorView
     */
    @NonNull
    @Override
    public View getDecorView() {
        // Null until setRootView is called, and afterwards the most recently set view.
        return rootView != null ? rootView : null;
    }

    /**
     * Has to be called before anything reads getDecorView, since this window has no view of its
     * own.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 表明当前 Window 用于 Activity 的过渡
     *
     * @return true
     */
    @Keep
    public boolean isWindowForSceneTransition() {
        return true;
    }

    /**
     * Colour queries return 0, the fully transparent ARGB value, and colour setters are ignored,
     * so bar colours never change.
     */
    @Override
    public int getNavigationBarColor() {
        return 0;
    }

    /**
     * Caption, surface, input-queue and key-event requests are dropped without registering any
     * callback.
     */
    @Override
    public void setDecorCaptionShade(int decorCaptionShade) {
    }

    @Override
    public void setResizingCaptionDrawable(Drawable drawable) {
    }

    @Override
    public void takeSurface(SurfaceHolder.Callback2 callback) {
    }

    @Override
    public void takeInputQueue(InputQueue.Callback callback) {
    }

    @Override
    public void takeKeyEvents(boolean get) {
    }

    /**
     * Reported as non-floating regardless of features.
     */
    @Override
    public boolean isFloating() {
        return false;
    }

    /**
     * Content calls are ignored; setRootView is the only way to give this window a view.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
    }

    /**
     * No focus tracking exists, so null is returned.
     */
    @Nullable
    @Override
    public View getCurrentFocus() {
        return null;
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        return null;
    }

    /**
     * Title and panel operations do nothing, and the panel action methods report false, meaning
     * nothing was performed.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitleColor(int textColor) {
    }

    @Override
    public void openPanel(int featureId, KeyEvent event) {
    }

    @Override
    public void closePanel(int featureId) {
    }

    @Override
    public void togglePanel(int featureId, KeyEvent event) {
    }

    @Override
    public void invalidatePanelMenu(int featureId) {
    }

    @Override
    public boolean performPanelShortcut(int featureId, int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean performPanelIdentifierAction(int featureId, int id, int flags) {
        return false;
    }

    @Override
    public void closeAllPanels() {
    }

    @Override
    public boolean performContextMenuIdentifierAction(int id, int flags) {
        return false;
    }

    /**
     * Background and feature drawable settings are discarded.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setFeatureDrawableResource(int featureId, int resId) {
    }

    @Override
    public void setFeatureDrawableUri(int featureId, Uri uri) {
    }

    @Override
    public void setFeatureDrawable(int featureId, Drawable drawable) {
    }

    @Override
    public void setFeatureDrawableAlpha(int featureId, int alpha) {
    }

    @Override
    public void setFeatureInt(int featureId, int value) {
    }

    /**
     * No shortcut keys are recognised.
     */
    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setVolumeControlStream(int streamType) {
    }

    /**
     * Returns 0 while setVolumeControlStream is ignored, so no stream preference is kept.
     */
    @Override
    public int getVolumeControlStream() {
        return 0;
    }

    @Override
    public void setStatusBarColor(int color) {
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void setNavigationBarColor(int color) {
    }

    /**
     * Dispatch hooks return false, reporting every key, touch, trackball and generic-motion event
     * as unhandled.
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return false;
    }


    @Override
    public boolean superDispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean superDispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean superDispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }

    /**
     * Returns null even after setRootView, unlike getDecorView, so code that only peeks sees no
     * decor view.
     */
    @Override
    public View peekDecorView() {
        return null;
    }

    /**
     * No hierarchy state is saved, and restore ignores whatever bundle it is given.
     */
    @Override
    public Bundle saveHierarchyState() {
        return null;
    }

    @Override
    public void restoreHierarchyState(Bundle savedInstanceState) {
    }


    /**
     * Activation, child drawable and configuration changes are ignored.
     */
    @Override
    protected void onActive() {
    }

    @Override
    public void setChildDrawable(int featureId, Drawable drawable) {
    }

    @Override
    public void setChildInt(int featureId, int value) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The framework's hidden window hooks below concern real windows of an activity; like the
     * other operations above, this window ignores them.
     */
    @Override
    public void alwaysReadCloseOnTouchAttr() {
    }

    @Override
    public void clearContentView() {
    }

    @Override
    public void onMultiWindowModeChanged() {
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
    }
}
