package com.hihonor.transitionengine.transition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedTransitionTest {
    private static RectF windowRect(View view) {
        Matrix matrix = new Matrix();
        view.transformMatrixToGlobal(matrix);
        RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private static void assertRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.5f);
        assertEquals(expected.top, actual.top, 0.5f);
        assertEquals(expected.right, actual.right, 0.5f);
        assertEquals(expected.bottom, actual.bottom, 0.5f);
    }

    @Test
    public void sharedElementGrowsFromItsStartPositionIntoPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View element = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = 200;
        params.topMargin = 300;
        root.addView(element, params);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        RectF end = windowRect(element);

        SharedTransition transition = new SharedTransition(activity);
        // The host hands the enter callback the snapshot that the exit side captured.
        HnSharedElementEnterCallback callback = ReflectionHelpers.getField(activity, "mEnterTransitionListener");
        Bundle snapshot = new Bundle();
        RectF start = new RectF(10, 20, 60, 70);
        snapshot.putParcelable("honor.start_position", new RectF(start));
        View snapshotView = callback.onCreateSnapshotView(activity, snapshot);
        callback.onSharedElementStart(Collections.singletonList("avatar"), Collections.singletonList(element),
            Collections.singletonList(snapshotView));

        Bundle remote = new Bundle();
        remote.putLong("hn_shared_element:startMillis", SystemClock.elapsedRealtime());
        remote.putLong("hn_shared_element:duration", 500L);
        RectF window = new RectF(0, 0, 1000, 2000);
        remote.putParcelable("hn_shared_element:startRect", window);
        remote.putParcelable("hn_shared_element:endRect", window);
        remote.putString("hn_shared_element:interpolator", "honor.curve_01");
        transition.updateTransitionValue(remote);

        TransitionValues startValues = new TransitionValues(element);
        transition.captureStartValues(startValues);
        TransitionValues endValues = new TransitionValues(element);
        transition.captureEndValues(endValues);
        Animator animator = transition.createAnimator((ViewGroup) activity.getWindow().getDecorView(),
            startValues, endValues);

        animator.start();
        // The first frame covers the start position, at half the size.
        assertRect(start, windowRect(element));
        assertEquals(0.5f, element.getScaleX(), 0.01f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertRect(end, windowRect(element));
        assertEquals(1f, element.getScaleX(), 0.001f);
    }
}
