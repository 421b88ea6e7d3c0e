/*
 * Sets the transition name held in transName on a fragment's root view when that fragment's
 * lifecycle reaches ON_START; every other event, including ON_CREATE, does nothing. transName has
 * to be assigned before the start event, because it is read only at that moment.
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

class FragmentTransition$1 implements LifecycleEventObserver {
    String transName;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == null) {
            Log.e("TransitionEngine_FragmentTransition", "onStateChanged parm is error.");
            return;
        }
        // The fragment type check runs before any event filtering, so a non-fragment owner logs an
        // error on every event it sends.
        if (!(source instanceof Fragment)) {
            Log.e("TransitionEngine_FragmentTransition", "onStateChanged source is not fragment "
                + "type.");
            return;
        }
        Fragment targetFragment = (Fragment) source;
        if (event.equals(Lifecycle.Event.ON_CREATE)) {
            return;
        } else if (event.equals(Lifecycle.Event.ON_START)) {
            View view = targetFragment.getView();
            if (view != null) {
                ViewCompat.setTransitionName(view, transName);
            }
        }
    }
}
