package geofence;

import android.content.Context;
import android.util.Log;

import com.hihonor.lbs.IplManager;

/**
 * Location services older than 7.1 send no restart broadcast after they die. For them IplManager
 * keeps this helper, which binds the manager again once the service has died, so that the manager
 * is connected again when the system restarts the service.
 */
public class LbsCompatHelper {
    private static final String TAG = "LbsCompatHelper";

    private final Context context;

    private final IplManager manager;

    public LbsCompatHelper(Context context, IplManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * The service died and released its binding: bind again.
     */
    public void release() {
        Log.i(TAG, "lbs service released, binding again for " + context.getPackageName());
        manager.connectService();
    }
}
