package com.hihonor.mms.appfeature.rcs.chatbot.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.media.LogUtils;

/**
 * MaapDatabaseHelper
 */
public class MaapDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "MaapDatabaseHelper";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and the new version; the
     * upgrade switch acts only on old versions 11 and 12.
     */
    private static final int DATABASE_VERSION = 13;

    private static final String DATABASE_NAME = "maap.db";

    /**
     * Both type fragments end with a comma and a space, so the table builders can append the next
     * column name directly; the last column of each table is written inline without them.
     */
    private static final String INTEGER_STR = " INTEGER, ";

    private static final String TEXT_STR = " TEXT, ";

    /**
     * Zero-length array used only as the monitor for lazy creation of sInstance.
     */
    private static final byte[] LOCK = new byte[0];

    private static MaapDatabaseHelper sInstance;

    private MaapDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * getInstance
     *
     * @param context context
     * @return MaapDatabaseHelper
     */
    public static MaapDatabaseHelper getInstance(Context context) {
        // Only the context passed on the first call is used; later calls return the existing
        // helper and ignore their argument.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new MaapDatabaseHelper(context);
            }
            return sInstance;
        }
    }

    private void createChatbots(SQLiteDatabase db) {
        try {
            // Already includes share_info and provider, so a newly created database has the
            // columns that onUpgrade adds to older ones.
            db.execSQL("CREATE TABLE IF NOT EXISTS chatbots(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "service_id" + TEXT_STR + "service_name" + TEXT_STR + "service_description" + TEXT_STR
                            + "callback_phone_number" + TEXT_STR + "sms" + TEXT_STR + "service_icon" + TEXT_STR
                            + "category_list" + TEXT_STR + "brief" + INTEGER_STR + "favorite" + INTEGER_STR
                            + "email" + TEXT_STR + "website" + TEXT_STR + "address" + TEXT_STR + "address_lable"
                            + TEXT_STR + "last_suggested_list" + TEXT_STR + "pinyin" + TEXT_STR + "pinyin_short"
                            + TEXT_STR + "colour" + TEXT_STR + "background_image" + TEXT_STR + "verified" + INTEGER_STR
                            + "verified_by" + TEXT_STR + "verified_expires" + TEXT_STR + "expires" + INTEGER_STR
                            + "cache_control" + TEXT_STR + "e_tag" + TEXT_STR + "tc_page" + TEXT_STR + "recent_use_time"
                            + TEXT_STR + "disturb" + INTEGER_STR + "persistent_menu" + TEXT_STR + "provider"
                            + TEXT_STR + "share_info INTEGER )");
        } catch (SQLException e) {
            LogUtils.logWarn(TAG, "createChatbots occurs exception when exec Sql.");
        }
    }

    private void createSpecificChatbots(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS specific_chatbots("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "service_id" + TEXT_STR
                            + "type" + INTEGER_STR
                            + "e_tag" + TEXT_STR
                            + "expires" + INTEGER_STR
                            + "cache_control TEXT"
                            + ")");
        } catch (SQLException e) {
            LogUtils.logWarn(TAG, "createSpecificChatbots occurs exception when exec Sql.");
        }
    }

    /**
     * getWritableDatabase
     *
     * @return SQLiteDatabase
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * onCreate
     *
     * @param db db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null database skips table creation but is not reported to the caller as an error.
        if (db == null) {
            LogUtils.logInfo(TAG, "onCreate db is null");
            return;
        }
        createChatbots(db);
        createSpecificChatbots(db);
    }

    /**
     * onOpen
     *
     * @param db db
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (db == null) {
            LogUtils.logInfo(TAG, "onOpen db is null");
            return;
        }
        try {
            // Runs on every open, after super.onOpen; a failure only logs a warning and the
            // database still opens.
            db.execSQL("PRAGMA default_cache_size=8000");
        } catch (SQLException e) {
            LogUtils.logWarn(TAG, "onOpen occurs exception when exec Sql.");
        }
    }

    /**
     * onUpgrade
     *
     * @param db         db
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logVerboseFormat(TAG, "onUpgrade oldVersion:%{public}d, newVersion:%{public}d.",
                oldVersion, newVersion);
        // Trace: oldVersion 11 with newVersion 13 adds share_info, falls into case 12 and adds
        // provider; oldVersion 12 adds only provider; any other old version changes nothing.
        switch (oldVersion) {
            case 11:
                // Stops before any change when the target version does not go past 11 or no
                // database is given.
                if (newVersion <= 11 || db == null) {
                    return;
                }
                db.beginTransaction();
                try {
                    updateDbAddShareColumn(db);
                    // Reached even when the ALTER failed, because updateDbAddShareColumn catches
                    // the SQLException itself, so the transaction is still committed.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // fall through to apply the later upgrade steps as well
            case 12:
                // Same guard for the second step; reached directly for oldVersion 12 or by
                // fall-through from 11.
                if (newVersion <= 12 || db == null) {
                    return;
                }
                db.beginTransaction();
                try {
                    updateDbAddProvider(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            default:
                break;
        }
    }

    private void updateDbAddProvider(SQLiteDatabase db) {
        try {
            // A failure here, for example when the column already exists, is caught and logged so
            // the upgrade still finishes.
            db.execSQL("ALTER TABLE chatbots ADD COLUMN provider TEXT;");
        } catch (SQLException e) {
            LogUtils.logWarn(TAG, "updateDbAddShareColumn occurs exception when exec Sql.");
        }
    }

    private void updateDbAddShareColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE chatbots ADD COLUMN share_info INTEGER;");
        } catch (SQLException e) {
            LogUtils.logWarn(TAG, "updateDbAddShareColumn occurs exception when exec Sql.");
        }
    }
}
