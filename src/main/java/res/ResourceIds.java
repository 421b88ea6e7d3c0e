package res;

import com.hihonor.mms.R;

/**
 * Resource ids the transition code names without the app's R: the tag under which a shared element
 * keeps its snapshot during a transition.
 */
public final class ResourceIds {
    public static final int share_element_info = R.id.share_element_info;

    private ResourceIds() {
    }
}
