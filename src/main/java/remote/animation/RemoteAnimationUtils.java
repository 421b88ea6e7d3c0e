/*
 * Maps an interpolator name to one of three interpolators, falling back to the curve04 one for
 * null or unknown names. All three are built once when the class loads, and every call returns
 * those same shared instances.
 */
package remote.animation;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.os.Build;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RemoteAnimationUtils {
    private static final String TAG = "RemoteAnimationUtils";

    // honor.curve_01
    private static final Interpolator curve01Interpolator = new PathInterpolator(0.4f, 0, 0.2f, 1);

    // honor.curve_04
    private static final Interpolator curve04Interpolator = new PathInterpolator(0.2f, 0, 0.2f, 1);

    // honor.emphasized_interpolator
    private static final Interpolator emphasizedInterpolator;

    static {
        // Emphasized curve made of two cubic segments
        Path path = new Path();
        // PathInterpolator needs the path to start at (0,0) and end at (1,1). The second segment
        // ends exactly at (1,1) to meet that.
        path.moveTo(0.0f, 0.0f);
        path.cubicTo(0.05f, 0.0f, 0.133333f, 0.06f, 0.166666f, 0.4f);
        path.cubicTo(0.208333f, 0.82f, 0.25f, 1.0f, 1.0f, 1.0f);
        emphasizedInterpolator = new PathInterpolator(path);
    }

    /**
     *  Return the interpolator by interpolator name
     * @param interpolator interpolator name, null or unknown names give the default interpolator
     * @return interpolator
     */
    public static Interpolator getInterpolator(String interpolator) {

        // A string switch on null would throw NullPointerException, so null has to be handled
        // before the switch.
        if (interpolator == null) {
            Log.e(TAG,"interpolator is null, return default interpolator");
            return curve04Interpolator;
        }

        Interpolator ret;
        switch (interpolator) {
            case "honor.curve_01":
                ret = curve01Interpolator;
                break;
            case "honor.curve_04":
                ret = curve04Interpolator;
                break;
            case "honor.emphasized_interpolator":
                ret = emphasizedInterpolator;
                break;
            // Any other name falls through to here. For example, "honor.curve_02" gets curve04,
            // just as null does.
            default:
                Log.e(TAG,"Unknown interpolator: " + interpolator + ", return default interpolator");
                ret = curve04Interpolator;
                break;
        }
        return ret;
    }
}
