package com.hihonor.mms.appfeature.rcs.chatbot.db;

import java.lang.reflect.Field;

/**
 * For tests: the chatbot database helper is one per process and keeps the database of the first
 * application it met; each test starts, and leaves, with none, so that its chatbots stay its own.
 */
public final class MaapDatabases {
    private MaapDatabases() {
    }

    public static void reset() throws ReflectiveOperationException {
        Field instance = MaapDatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        MaapDatabaseHelper helper = (MaapDatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }
}
