/*
 * Forwards every activity lifecycle event to the callbacks registered on the current Application,
 * whose mActivityLifecycleCallbacks list is read once by reflection at construction. Each callback
 * method copies that list under its lock, then calls the copied entries in order outside the lock,
 * so a callback that registers or unregisters during dispatch does not disturb the loop. If the
 * application or the field cannot be reached, the list stays null and every event is ignored.
 */
package com.hihonor.linker.framework.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.Reflector;

import java.util.ArrayList;
import java.util.Collection;

public class ActivityLifecycleCallbacksProxy implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleCallbacksProxy";
    /**
     * Obtained from the Application at construction and possibly null; it is also the monitor held
     * while copying.
     */
    private final ArrayList<Application.ActivityLifecycleCallbacks> activityLifecycleCallbacks;

    public ActivityLifecycleCallbacksProxy() {
        activityLifecycleCallbacks = getActivityCallbacks();
    }


    /**
     * Returns an array copy of the callbacks, or an empty array when the list is null or empty;
     * the copy is taken while holding the list's monitor, so it stays consistent with writers that
     * lock the same list.
     */
    private Object[] collectActivityLifecycleCallbacks() {
        if (isEmpty(activityLifecycleCallbacks)) {
            return new Object[0];
        }

        synchronized (activityLifecycleCallbacks) {
            Object[] array = new Object[0];
            if (activityLifecycleCallbacks.size() > 0) {
                array = activityLifecycleCallbacks.toArray();
            }
            return array;
        }
    }

    /**
     * Needs ActivityThreadProxy.currentApplication() to return an Application; any reflection
     * failure, such as a missing field or an object that is not an ArrayList, is logged and yields
     * null.
     */
    private static ArrayList<Application.ActivityLifecycleCallbacks> getActivityCallbacks() {
        try {
            Application app = ActivityThreadProxy.currentApplication();
            if (app == null) {
                return null;
            }
            Reflector reflector = Reflector.onInstance(app);
            return (ArrayList<Application.ActivityLifecycleCallbacks>) reflector.field(
                "mActivityLifecycleCallbacks").getFiledValue();
        } catch (Throwable throwable) {
            LogUtils.warn(TAG, "getActivityCallbacks fail");
        }
        return null;
    }


    private boolean isEmpty(Collection<?> array) {
        return array == null || array.isEmpty();
    }

    /**
     * Same pattern as the other callbacks: take the snapshot first, then call each registered
     * callback, passing the activity and state bundle through unchanged.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivityCreated(activity, savedInstanceState);
            }
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivityDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivitySaveInstanceState(activity, outState);
            }
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Object[] array = collectActivityLifecycleCallbacks();
        if (!isEmpty(array)) {
            for (Object object : array) {
                ((Application.ActivityLifecycleCallbacks) object).onActivityStopped(activity);
            }
        }
    }

    /**
     * Array counterpart of the collection check; a null or zero-length snapshot means there is
     * nothing to dispatch.
     */
    private static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
