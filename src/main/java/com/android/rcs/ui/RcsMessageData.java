package com.android.rcs.ui;

import com.hihonor.rcs.ui.RcsChatMessage;

/**
 * What a one-to-one RCS message holds beside its text: its kind (type; 4 a location), its sub
 * kind (subType; 6 a location card), the kind of its file (fileType, 0 for none) and the file
 * itself.
 */
public class RcsMessageData {
    public int type;

    public int subType;

    public int fileType;

    private final RcsChatMessage chatMessage;

    public RcsMessageData(int type, int subType, int fileType, RcsChatMessage chatMessage) {
        this.type = type;
        this.subType = subType;
        this.fileType = fileType;
        this.chatMessage = chatMessage;
    }

    public RcsChatMessage getChatMessage() {
        return chatMessage;
    }
}
