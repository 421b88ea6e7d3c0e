package fragment;

import com.android.mms.ui.ComposeMessageFragment;

/**
 * The compose screen (ComposeMessageFragment) under the name that the recycle bin's conversation
 * page builds on; it adds nothing to it.
 */
public class ComposeMessageFragmentBase extends ComposeMessageFragment {
}
