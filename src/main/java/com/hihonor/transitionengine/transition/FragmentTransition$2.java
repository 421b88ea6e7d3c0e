/*
 * Sets a fragment's root-view transition name from transName at ON_START, like the first observer,
 * but checks the owner type only for the start event, so other events from non-fragment owners
 * pass without a log.
 */
package com.hihonor.transitionengine.transition;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class FragmentTransition$2 implements LifecycleEventObserver {
    String transName;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == null) {
            Log.e("TransitionEngine_FragmentTransition", "onStateChanged parm is error.");
            return;
        }
        if (event.equals(Lifecycle.Event.ON_START)) {
            if (!(source instanceof Fragment)) {
                Log.e("TransitionEngine_FragmentTransition", "onStateChanged source is error.");
                return;
            }
            // A fragment that has no view at start time gets no name.
            View view = ((Fragment) source).getView();
            if (view != null) {
                ViewCompat.setTransitionName(view, transName);
            }
        }
    }
}
