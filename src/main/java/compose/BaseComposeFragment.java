package compose;

import com.android.mms.ui.ComposeMessageFragment;

/**
 * The compose screen (ComposeMessageFragment) under the name that the satellite message page
 * builds on; it adds nothing to it.
 */
public class BaseComposeFragment extends ComposeMessageFragment {
}
