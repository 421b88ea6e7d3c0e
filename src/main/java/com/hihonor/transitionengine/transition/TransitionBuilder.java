/*
 * Base for fluent transition builders, with a static helper that writes a string extra onto an
 * intent.
 */
package com.hihonor.transitionengine.transition;

import android.content.Intent;
import android.util.Log;

import builder.BaseBuilder;

public abstract class TransitionBuilder<T extends TransitionBuilder> extends BaseBuilder<T>  {
    /**
     * 扩展设置
     *
     * @param notificationIntent notItn
     * @param what 设置扩展的属性
     * @param value 属性值
     */
    public static void setHnFeature(Intent notificationIntent, String what, String value) {
        // A null intent is only logged; no exception is thrown.
        if (notificationIntent == null) {
            Log.e("HwTransition", "notificationIntent is null, setHnFeature failed");
        } else {
            notificationIntent.putExtra(what, value);
        }
    }
}
