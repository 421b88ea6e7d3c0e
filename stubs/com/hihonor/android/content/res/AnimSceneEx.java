// Stand-in for the vendor platform SDK's com.hihonor.android.content.res.AnimSceneEx: reads an
// animation scene parameter from the system's vendor resource package ("androidhnext"), where the
// value is a resource named <scene>_<target>_<animator>_<param>.
package com.hihonor.android.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

public class AnimSceneEx {
    private static final String PACKAGE = "androidhnext";
    private static final String[] TYPES = {"string", "integer", "dimen", "bool", "interpolator"};

    /** valueType: 0 string, 1 int, 2 float, 3 boolean, 4 interpolator; null when the scene has no such value. */
    public static Object getParameter(Context context, String scene, String target, String animator,
            String param, int valueType) {
        if (context == null || valueType < 0 || valueType >= TYPES.length) {
            return null;
        }
        Resources res = context.getResources();
        String name = scene + "_" + target + "_" + animator + "_" + param;
        int id = res.getIdentifier(name, TYPES[valueType], PACKAGE);
        if (id == 0) {
            return null;
        }
        switch (valueType) {
            case 0:
                return res.getString(id);
            case 1:
                return res.getInteger(id);
            case 2:
                TypedValue value = new TypedValue();
                res.getValue(id, value, true);
                return value.getFloat();
            case 3:
                return res.getBoolean(id);
            default:
                return AnimationUtils.loadInterpolator(context, id);
        }
    }
}
