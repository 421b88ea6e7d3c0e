package app.message;

import android.net.Uri;
import android.provider.Telephony;

/**
 * The uris of the messages: the telephony provider's, the RCS provider's ("rcsim") and the recycle
 * bin's ("recycle").
 */
public class MessageUris {
    private static final String RCS = "content://rcsim/";
    private static final String RECYCLE = "content://recycle/";

    // The telephony provider.
    public static final Uri smsUri = Telephony.Sms.CONTENT_URI;

    // The RCS provider.
    public static final Uri conversationUri = Uri.parse(RCS + "rcs_conversations");
    public static final Uri recipientUri = Uri.parse(RCS + "rcs_threads");
    public static final Uri rcsGroupUri = Uri.parse(RCS + "rcs_group_message");
    public static final Uri messageUri = Uri.parse(RCS + "delete_rcs_thread");

    // The recycle bin.
    public static final Uri MESSAGE_URI = Uri.parse(RECYCLE + "message");
    public static final Uri SMS_URI = MESSAGE_URI;
    public static final Uri MMS_URI = Uri.parse(RECYCLE + "pdu");
    public static final Uri THREADS_URI = Uri.parse(RECYCLE + "threads");
    public static final Uri SEARCH_URI = Uri.parse(RECYCLE + "search_message");
    public static final Uri RCS_RECYCLE_URI = Uri.parse(RECYCLE + "rcs_groups_message");
    public static final Uri RCS_FILE_URI = Uri.parse(RECYCLE + "files");
    public static final Uri fileUri = RCS_FILE_URI;
    public static final Uri recycleFilesUri = RCS_FILE_URI;
    public static final Uri recyclePduUri = MMS_URI;
    public static final Uri recyclePartsUri = Uri.parse(RECYCLE + "part");
    public static final Uri recycleMessagesUri = Uri.parse(RECYCLE + "message_all");
    // Where a search's delete clears the bin's sms (ConversationMessageDelete) and mms (SearchRcsItem2).
    public static final Uri threadMessagesUri = recycleMessagesUri;
    public static final Uri RCS_MESSAGE_URI = MMS_URI;
    public static final Uri recycleMessagesTableUri = Uri.parse(RECYCLE + "back_up_message");
    public static final Uri recycleGroupMessagesUri = Uri.parse(RECYCLE + "group_message");
    public static final Uri recycleRcsGroupsUri = Uri.parse(RECYCLE + "rcs_groups");
    public static final Uri recycleRcsGroupMembersUri = Uri.parse(RECYCLE + "rcs_group_members");
    public static final Uri recycleRcsGroupMessagesUri = RCS_RECYCLE_URI;
    public static final Uri threadsUri = Uri.parse(RECYCLE + "rcs_threads");
    public static final Uri groupsUri = recycleRcsGroupsUri;
    public static final Uri membersUri = recycleRcsGroupMembersUri;
    public static final Uri messagesUri = RCS_RECYCLE_URI;
}
