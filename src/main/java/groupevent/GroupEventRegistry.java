package groupevent;

import android.content.Context;
import android.content.Intent;

import com.hihonor.mms.util.MainHandler;

/**
 * Hands the events of group and service conversations (a message, a change of a group) to the screen
 * listing them, which then reads its data again. One screen listens at a time.
 */
public final class GroupEventRegistry {
    private static volatile GroupEventListener listener;

    private GroupEventRegistry() {
    }

    /**
     * Hears that the data of the groups changed.
     */
    public interface GroupEventListener {
        void onGroupDataChanged();
    }

    /** Sets the listening screen; null when it goes. */
    public static void q(GroupEventListener groupEventListener) {
        listener = groupEventListener;
    }

    /** Tells the listening screen, on the main thread, that an event came. */
    public static void dispatch(Context context, Intent event) {
        GroupEventListener current = listener;
        if (current != null && event != null) {
            MainHandler.getMainHandler().post(current::onGroupDataChanged);
        }
    }
}
