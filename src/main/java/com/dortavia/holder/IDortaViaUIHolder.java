package com.dortavia.holder;

/**
 * Contract the service-message menu and message-item controllers use to reach the conversation
 * screen that hosts them: its editor state, its events and the last list item.
 */
public interface IDortaViaUIHolder {
    /**
     * MenuControll reports 1 and 3 for the plug-in's menu events 200 and 201, 3 also when the
     * editor has content and so wins over the menu, and 2 when the service menu is shown.
     */
    void onDortaViaEvent(short event);

    boolean editorHasContent();

    boolean isIntentHasSmsBody();

    boolean needShowLastItemComplete();

    void showLastItemComplete();
}
