package com.android.mms.ui;

import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.SelectConversationFragment;

/**
 * The page that picks the conversation to forward messages or shared content to ("honor_forward_message"):
 * the conversation list, whose choice comes back as this page's result.
 */
public class ConversationSelectionActivity extends ConversationList {
    @Override
    public BaseComposeFragment createConversationListFragment() {
        return new SelectConversationFragment();
    }
}
