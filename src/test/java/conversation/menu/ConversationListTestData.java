package conversation.menu;

public class ConversationListTestData {
    static void receiveSms(String a, String b) { com.android.mms.ui.ConversationListTestAccess.receiveSms(a, b); }
    static com.android.mms.ui.ConversationListItem firstConversation(android.app.Activity a) { return com.android.mms.ui.ConversationListTestAccess.firstConversation(a); }
}
